/*
 * Declares an empty class with no fields or methods.
 */
package mn.glapp.mysecretary.common;

public class Text2SpeechService {
}
