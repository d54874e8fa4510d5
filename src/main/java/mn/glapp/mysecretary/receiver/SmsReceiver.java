/*
 * Handles an incoming SMS broadcast. It rebuilds the sender and the text from the pdus extra and
 * acts only when the "enabled" setting is 1. It then sends an auto-reply, speaks the sender's
 * number and, if sms_speech is 1, the text, and schedules deletion of the newest inbox message
 * when the sender is on the sms_block list. An exact-number reply entry wins over an empty-number
 * catch-all. Every entry acted on has its counter raised through DataHelper. Blocking comes last,
 * so speech still runs for blocked senders.
 */
package mn.glapp.mysecretary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mn.glapp.mysecretary.R;
import mn.glapp.mysecretary.ReplierItem;
import mn.glapp.mysecretary.SayNumber;
import mn.glapp.mysecretary.Text2SpeechService;
import mn.glapp.mysecretary.util.DataHelper;

public class SmsReceiver extends BroadcastReceiver  {

    private static String TAG = "sms_receiver";
    private static TextToSpeech mTts;  	
    Handler _handler; 
    private DataHelper dh = null;
    private Context _context;
    private List<ReplierItem> _listAutoReply = new ArrayList<ReplierItem>();
    private List<ReplierItem> _listBlock = new ArrayList<ReplierItem>();
    /**
     * Type label given to every auto-reply item built here.
     */
    private String _type="sms";
    /**
     * The delayed delete runnable reads this after onReceive has returned.
     */
    String phone_no=null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	this._context=context;
    		
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String str = "";
        String s="";
        if (bundle != null){
            //Smsın içeriğini okuyup metin mesajlarını oluşturuyoruz.
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            // With several PDUs, phone_no keeps the sender of the last one, while s joins all
            // bodies in order, so a message split into parts becomes one text.
            phone_no="";
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                str += _context.getString(R.string.sms_sent);
                //sms'i gonderen numaranın kaydet
                phone_no=new String(msgs[i].getOriginatingAddress());
                str += "\n"+phone_no;
                str +="\n";
                //Gonderilen metin mesajının içeriğine ulas
                str += msgs[i].getMessageBody().toString();
                s+=msgs[i].getMessageBody().toString();
            }
			
            dh = new DataHelper(context);
            
			int enabled=Integer.parseInt(dh.selectSettings("enabled"));
			if(enabled==1){

				//AUTO REPLY PROCESSING
				ArrayList<HashMap<String, String>> listMap = dh.selectAutoReply("sms");
				for (HashMap<String, String> item : listMap) {
					ReplierItem _mitem=new ReplierItem(item.get("id"),item.get("phone_no"),item.get("text"),
							_type,item.get("enabled"),item.get("counter"));
					if(_mitem.get_enabled()){
						_listAutoReply.add(_mitem);
					}
				}
				
				Boolean sent=false;
            	Boolean allSend=false;
            	ReplierItem allSendItem=null;
				for (ReplierItem item : _listAutoReply) {
					// Unlike the call receiver, any exact match sets sent and ends the loop, even
					// with empty text. An empty sender matches a catch-all entry here, sends
					// nothing, and still marks sent.
					if(phone_no.equals(item.get_phoneno())){
						if(phone_no.length()>0){       
							try {
								SmsSender smssend=new SmsSender(context,intent);
								smssend.sendSMS(phone_no , item.get_text());
								dh.updateAutoReplyCounter(item.get_id(), Integer.parseInt(item.get_counter()) + 1);
							} catch (Exception e) {
							}
						}
						sent=true;
						break;
					}else{
						if (item.get_phoneno().length() == 0) {
                				allSend = true;
                				allSendItem = item;
                		}
					}
				}
				// Falls back to the last catch-all seen, only for a non-empty sender.
				if(!sent && allSend && phone_no.length()>0 && allSendItem!=null){
					try {
						SmsSender smssend=new SmsSender(context,intent);
						smssend.sendSMS(phone_no, allSendItem.get_text());
						dh.updateAutoReplyCounter(allSendItem.get_id(), Integer.parseInt(allSendItem.get_counter()) + 1);
					} catch (Exception e) {
					}
            	}
            	
				String strSettings=dh.selectSettings("sms_speech");	
				Boolean speech=false;
				// An sms_speech value of 1 turns on reading the message body.
				if(Integer.parseInt(strSettings)==1){
					speech=true;
				}

				//SMS VOICE to SPEECH 
				int volume=Integer.parseInt(dh.selectSettings("volume"));
				int repeat=Integer.parseInt(dh.selectSettings("sms_repeat"));

				int lang=Integer.parseInt(dh.selectSettings("lang"));
				String turPhoneNo=phone_no;
				String _phonenos=phone_no;
				// Example: repeat 2 and sender 555 give "555555".
				for(int i=1;i<repeat;i++){
					_phonenos+=turPhoneNo;
				}	       
				// Nothing is spoken for an empty sender, even with speech on.
				if(_phonenos.length()>0){
					if(repeat>0){
						try {       
							new SayNumber(context,_phonenos,speech,s,volume,lang);
						} catch (Exception e) {
						}
					}else if(speech){
						if(_context!=null){
							Intent intent2 = new Intent(_context, Text2SpeechService.class);
							intent2.putExtra("mn.mobisoft.myassistant.speechtext", s);
							_context.startService(intent2);
						}
					}
				}
				
				
				//BLOCK PROCESSING 
				listMap = dh.selectAutoReply("sms_block");
				for (HashMap<String, String> item : listMap) {
					ReplierItem _mitem=new ReplierItem(item.get("id"),item.get("phone_no"),"",
							"sms_block",item.get("enabled"),item.get("counter"));
					if(_mitem.get_enabled()){
						_listBlock.add(_mitem);
					}
				}

				// The first matching block entry schedules deletion and raises its counter at
				// once, before any deletion has been tried.
				for (ReplierItem item : _listBlock){
					if(phone_no.equals(item.get_phoneno())){
						try {
							_handler = new Handler();
							// As for calls, deleteSMS is tried at most three times, about 1, 2 and
							// 3 s after posting, and the fourth run stops.
							Runnable r = new Runnable() {
								int i=0;
								public void run() {
									i++;
									if(i>3 || deleteSMS(phone_no)){
										_handler.removeCallbacks(this);
									}else{
										_handler.postDelayed(this, 1000);
									}
								}
							};
							_handler.postDelayed(r, 1000); 
							dh.updateAutoReplyCounter(item.get_id(), Integer.parseInt(item.get_counter()) + 1);
						} catch (Exception e) { 
						}
						break;
					}
				}
			}
			// Reached whenever the bundle exists, whether or not the feature is enabled.
			if(dh!=null)
				dh.close();
        }//intent.getExtras()!=null
         
    }
    /**
     * Deletes the newest inbox message only when its address equals the given number, and returns
     * true when the provider reports at least one deleted row. Older messages from the same number
     * stay.
     */
    public Boolean deleteSMS(String phoneno) {
        try {
            Uri uriSms = Uri.parse("content://sms/inbox");
            Cursor c = _context.getContentResolver().query(uriSms,
                    new String[] { "_id", "thread_id", "address", 
                            "body" }, null, null, "date DESC");
 
            if (c != null && c.moveToFirst()) {
                    c.getString(c.getColumnIndexOrThrow("body")).toString();
                    c.getString(c.getColumnIndexOrThrow("address")).toString();
                    // By the projection order, column 0 is _id and column 2 is address.
                    long id = c.getLong(0);
                    String number = c.getString(2);
                    if (number != null && number.equals(phoneno)) {
                    	String uri="content://sms/" + id;
                        try {
                        	if(_context.getContentResolver().delete(Uri.parse(uri), null, null)>=1){
                                c.close();
                                return true;        
                        	}
                        }catch(Exception dex){
                        }
                    }

            }
            c.close();
        } catch (Exception e) {
            System.out.println("Exception:: "+e);
        }
        return false;
    }
    

    

}
