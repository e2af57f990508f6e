/*
 * Callback for a calendar sign-in: tokens and account details on success, or failure.
 */
package kr.dravevel.moleskinenote.calendar;

public interface CalendarAuthListener {
    abstract public void onSuccess(String accessToken,String refreshToken, String calType, String userName);
    abstract public void onFail();
}
