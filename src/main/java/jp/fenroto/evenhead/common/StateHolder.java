package jp.fenroto.evenhead.common;

import java.io.Serializable;

/**
 * Keeps the progress of one background job where it outlives the activity that started it. Every
 * method but the two clears takes the state number that clearState handed out.
 */
public interface StateHolder {

    void clearStateAll();

    int clearState();

    void setMessage(int state_no, int arg1, int arg2, Serializable obj);

    void cancel(int state_no);

    void setErrorMessage(int state_no, String error_message);

    boolean hasMessage(int state_no);

    int getArg1(int state_no);

    int getArg2(int state_no);

    Serializable getObj(int state_no);

    boolean isCanceled(int state_no);

    boolean isError(int state_no);

    String getErrorMessage(int state_no);
}
