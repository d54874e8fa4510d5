/*
 * Handles a phone-state broadcast only while the phone is ringing and the stored "enabled" setting
 * is 1. It first looks for the caller among the enabled call_block entries. On a match it ends the
 * call through the ITelephony interface, which it gets by reflection, and schedules removal of the
 * call-log entry. If the phone is still ringing, it next sends an SMS auto-reply from the enabled
 * "call" entries. Unless the call was blocked, it then reads the number aloud through SayNumber. A
 * DataHelper is opened for each broadcast and closed at the end, and every entry acted on has its
 * counter raised by one.
 */
package mn.glapp.mysecretary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mn.glapp.mysecretary.ReplierItem;
import mn.glapp.mysecretary.SayNumber;
import mn.glapp.mysecretary.listener.SamplePhoneStateListener;
import mn.glapp.mysecretary.util.DataHelper;

public class CallReceiver extends BroadcastReceiver {

    private static final String TAG = "Phone call";
    private static TextToSpeech mTts;
    // One logging listener for every broadcast: registering it again only renews its registration.
    private static final SamplePhoneStateListener customPhoneListener = new SamplePhoneStateListener();
    private ITelephony telephonyService;
    private DataHelper dh = null;
    private Context _context;
    /**
     * Each onReceive fills this from DataHelper rows, keeping only entries reported as enabled.
     */
    private List<ReplierItem> _listAutoReply = new ArrayList<ReplierItem>();
    private List<ReplierItem> _listBlock = new ArrayList<ReplierItem>();
    Handler _handler;
    /**
     * The delayed deletion runnable reads this after onReceive has returned.
     */
    String phoneNo=null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	this._context=context;
    	
        TelephonyManager telephony = (TelephonyManager) 
        context.getSystemService(Context.TELEPHONY_SERVICE); 
        
     
        telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        Bundle bundle = intent.getExtras();
        // A missing incoming_number extra becomes the empty string, so the equals checks below
        // cannot throw on null.
        phoneNo = bundle.getString("incoming_number");
        if(phoneNo==null){
        	phoneNo="";
        }
        if(phoneNo!=null){
        	int callState=telephony.getCallState();
        	// Only the ringing state leads to any work; idle and off-hook broadcasts just refresh
        	// the listener.
        	if(callState==TelephonyManager.CALL_STATE_RINGING){
        		dh = new DataHelper(context);
        		// A setting that is not an integer makes parseInt throw, which ends the broadcast.
        		int enabled=Integer.parseInt(dh.selectSettings("enabled"));
    			if(enabled==1){
        		//BLOCK PROCESSING
    			ArrayList<HashMap<String, String>> listMap = dh.selectAutoReply("call_block");
    			for (HashMap<String, String> item : listMap) {
    				ReplierItem _mitem=new ReplierItem(item.get("id"),item.get("phone_no"),"",
    						"call_block",item.get("enabled"),item.get("counter"));
    				if(_mitem.get_enabled()){
    					_listBlock.add(_mitem);
    				}
    			} 
                Boolean blocked=false;
                	// The first matching entry wins, and blocked becomes true even if a reflective
                	// call below throws.
                	for (ReplierItem item : _listBlock){
                		if(phoneNo.equals(item.get_phoneno())){
                			try { 
                				// Reflection reaches the non-public getITelephony method on the
                				// runtime class of the TelephonyManager.
                				Class<?> c = Class.forName(telephony.getClass().getName()); 
                				Method m = c.getDeclaredMethod("getITelephony"); 
                				m.setAccessible(true); 
                				telephonyService = (ITelephony) m.invoke(telephony); // Получаем интерфейс 
                				telephonyService.silenceRinger();   // Не звоним
                				telephonyService.endCall();
                				// The counter is stored as text and raised by one, so "4" is
                				// written back as 5.
                				dh.updateAutoReplyCounter(item.get_id(), Integer.parseInt(item.get_counter()) + 1);
                				//Delete Last call
                				_handler = new Handler();
    		           		 	// The runnable first runs 1 s after posting, and each failed
    		           		 	// attempt reposts it 1 s later. Runs one to three call deleteLog;
    		           		 	// on the fourth run i>3 short-circuits, so the log is tried at
    		           		 	// most three times.
    		           		 	Runnable r = new Runnable() {
    		           		 		int i=0;
    		           		 		public void run() {
    		           		 			i++;
    		           		 			if(i>3 || deleteLog(phoneNo)){
    		           		 				_handler.removeCallbacks(this);
    		           		 			}else{
    		           		 				_handler.postDelayed(this, 1000);
    		           		 			}
    		           		 		}
    		           		 	};
    		           		 	_handler.postDelayed(r, 1000); 
                			} catch (Exception e) { 
                				e.printStackTrace(); 
                			} 
                			blocked=true;
                			break;
                		}
                	}
                	
                //AUTO REPLY PROCESSING
                listMap = dh.selectAutoReply("call");
                // The state is checked again after blocking, so no auto-reply is sent if the call
                // above has already left the ringing state.
                if(telephony.getCallState()==TelephonyManager.CALL_STATE_RINGING){
                	for (HashMap<String, String> item : listMap) {
    				ReplierItem _mitem=new ReplierItem(item.get("id"),item.get("phone_no"),item.get("text"),
    						"call",item.get("enabled"),item.get("counter"));
    				if(_mitem.get_enabled()){
    					_listAutoReply.add(_mitem);
    				}
                	}
                	Boolean sent=false;
                	Boolean allSend=false;
                	ReplierItem allSendItem=null;
                	// An exact number match sends that entry's text and ends the loop. An entry
                	// with an empty number is a catch-all, and the last one seen before the match
                	// or the end of the list is remembered.
                	for (ReplierItem item : _listAutoReply){
                		if(phoneNo.equals(item.get_phoneno())){
                			String txt=item.get_text();
                			// For an exact match with empty text, sent stays false. Example: a
                			// catch-all with text "busy", then an entry "99" with empty text; a
                			// call from 99 still gets "busy" below.
                			if(txt.length()>0 && phoneNo.length()>0){       
                				try {
                					SmsSender smssend=new SmsSender(context,intent);
                					smssend.sendSMS(phoneNo, txt);
                					dh.updateAutoReplyCounter(item.get_id(), Integer.parseInt(item.get_counter()) + 1);
                				} catch (Exception e) {
                				}
                				// sent is set even when sending threw, so the catch-all does not
                				// retry a failed exact reply.
                				sent=true;
                			}
                			break;
                		}else{
                			if (item.get_phoneno().length() == 0) {
                         				allSend = true;
                         				allSendItem = item;
                         		}
                		}
                	}
                	// The catch-all fires only for a non-empty caller number.
                	if(!sent && allSend && phoneNo.length()>0 && allSendItem!=null){
                		try {
                			SmsSender smssend=new SmsSender(context,intent);
                			smssend.sendSMS(phoneNo, allSendItem.get_text());
                			dh.updateAutoReplyCounter(allSendItem.get_id(), Integer.parseInt(allSendItem.get_counter()) + 1);
                		} catch (Exception e) {
                		}
                	}
    			
                	// CALL VOICE to SPEECH 
                	if(!blocked){
					int volume=Integer.parseInt(dh.selectSettings("volume"));
					int repeat=Integer.parseInt(dh.selectSettings("call_repeat"));

					int lang=Integer.parseInt(dh.selectSettings("lang"));
					String turPhoneNo=phoneNo;
					String _phonenos=phoneNo;
					// The number is joined to itself repeat times: repeat 3 and number 555 give
					// "555555555". A repeat of 0 or less speaks nothing.
					for(int i=1;i<repeat;i++){
						_phonenos+=turPhoneNo;
					}          
					if(repeat>0){
						try {       
							new SayNumber(context,_phonenos,false,"",volume,lang);
						} catch (Exception e) {
						}
					}
                	}
                }
    			}
    			// Runs whenever the phone was ringing, whether or not the feature is enabled.
    			dh.close();
        	}    
        }
    }

    /**
     * Removes every call-log row with this number, but only when the newest call-log entry is from
     * that number. It returns true when at least one row was deleted.
     */
    public Boolean deleteLog(String phoneno){
    	if(phoneno.length()==0)
    		phoneno="-2";
    	try {
    		Uri uriCall = Uri.parse("content://call_log/calls");
    		// Sorting by DATE descending makes the first row the most recent call.
    		Cursor c = _context.getContentResolver().query(uriCall, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");

    		int numberColumn = c.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
    		//if the latest call came from this number then delete its entries from the log
    		if (c != null && c.moveToFirst()) { 
    			String number = c.getString(numberColumn);
    			if(phoneno.equals(number)){
            	        String queryString="NUMBER=?";
                    // The NUMBER=? clause deletes all rows for the number, not just the newest
                    // one.
                    if(_context.getContentResolver().delete(uriCall, queryString, new String[]{phoneno})>=1){
                      c.close();
                      return true;
                    }
    			}
    		}
    		c.close();
    	} catch (Exception e) {
    		// Any exception is printed and gives false, so the retry runnable tries again.
    		System.out.println("Exception:: "+e);
    	}

    	return false;
    }

    /**
     * Reads every call-log row newest first, keeping only _id, and deletes the first row by that
     * id. It returns true when a row was removed and false for an empty log.
     */
    public boolean DeleteLastCall(Context context) {
    	boolean isDeleted = false;
    	Uri uriCallLog=CallLog.Calls.CONTENT_URI;
    	Cursor c = context.getContentResolver().query(uriCallLog, null, null, null, CallLog.Calls.DATE+" DESC");
    	ArrayList<CallRecord> CallRecordsList = new ArrayList<CallRecord>();
    	if (c.moveToFirst()) {
    		while(c.isAfterLast() == false ) {
    			CallRecord CallRecords = LoadCallRecord(c);
    			CallRecordsList.add(CallRecords);
    			c.moveToNext();
    		}

    	}
    	c.close();
    	int deletedRows;
    	if(CallRecordsList.size()>0){
    		// The id is pasted into the where clause, for example _ID=57.
    		deletedRows = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID="+CallRecordsList.get(0).row_id, null);
    		if(deletedRows>0){
    			isDeleted = true;
    		}else{
    			isDeleted = false;
    		}
    	}
    	return isDeleted;

    }


    /**
     * Copies only the _id column. row_id stays null if the cursor has no such column.
     */
    private CallRecord LoadCallRecord(Cursor cursor) {
    	CallRecord contactData = new CallRecord();

    	String[] ColumnNames = cursor.getColumnNames();
    	for(int intLoop = 0; intLoop < ColumnNames.length; intLoop++) {
    		if ("_id".compareTo(ColumnNames[intLoop]) == 0) {
    			contactData.row_id = cursor.getString(intLoop);
    		}
    	}
    	return contactData;
    }

    class CallRecord {
    	public String row_id= null; 
    }
}
