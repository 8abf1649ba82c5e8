/*
 * Receives an HttpUtils request's outcome: the raw success body, or a failure code and message.
 */
package app.core3;

public interface ResponseCallback {

    void onFailure(int code, String message);

    void onSuccess(String response);

}
