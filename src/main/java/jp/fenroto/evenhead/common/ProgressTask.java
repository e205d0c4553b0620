package jp.fenroto.evenhead.common;

import android.os.Handler;

/**
 * Polls one job's state off the main thread. When the job has set its message, the dialog is
 * dismissed and the handler gets a Message with the job's arg1, arg2 and obj. When the job reports
 * an error, the dialog is dismissed and the error Runnable, if any, runs on the handler's thread.
 */
public class ProgressTask {

    private static final long POLL_INTERVAL_MS = 50;

    private final ProgressDlg m_dialog;
    private final int m_state_no;
    private final StateOfProgress m_state;
    private final Handler m_handler;
    private final Runnable m_err_runnable;
    private volatile boolean m_stop = false;

    public ProgressTask(ProgressDlg dialog, int state_no, StateOfProgress state, Handler handler,
                        Runnable err_runnable) {
        m_dialog = dialog;
        m_state_no = state_no;
        m_state = state;
        m_handler = handler;
        m_err_runnable = err_runnable;
    }

    public void start() {
        new Thread(new Poll()).start();
    }

    /**
     * Ends the polling only. The job and its state go on, so a new task with the same number can
     * poll again.
     */
    public void stopThread() {
        m_stop = true;
    }

    private class Poll implements Runnable {
        @Override
        public void run() {
            while (!m_stop) {
                if (m_state.isError(m_state_no)) {
                    m_handler.post(new Finish(m_err_runnable));
                    return;
                }
                if (m_state.hasMessage(m_state_no)) {
                    m_handler.post(new Finish(new SendMessage()));
                    return;
                }
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private class SendMessage implements Runnable {
        @Override
        public void run() {
            m_handler.sendMessage(m_handler.obtainMessage(0, m_state.getArg1(m_state_no),
                    m_state.getArg2(m_state_no), m_state.getObj(m_state_no)));
        }
    }

    /**
     * Runs on the handler's thread, where a stopThread that came after the post still holds.
     */
    private class Finish implements Runnable {
        private final Runnable m_then;

        private Finish(Runnable then) {
            m_then = then;
        }

        @Override
        public void run() {
            if (m_stop) return;
            m_dialog.dismiss();
            if (m_then != null) m_then.run();
        }
    }
}
