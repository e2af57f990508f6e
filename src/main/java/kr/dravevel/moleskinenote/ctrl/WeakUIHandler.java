package kr.dravevel.moleskinenote.ctrl;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the target weakly, so queued messages do not keep it alive. Messages that arrive after the
 * target is collected are dropped silently.
 */
public class WeakUIHandler<T extends WeakUIHandler.WeakUIHandlerListener> extends Handler {

    /**
     *  {@link Handler}가 사용할 수 있도록 약한 참조 인터페이스 구현
     * */
    public interface WeakUIHandlerListener {
        public void weakUIHandleMessage(Message msg);
    }

    final private WeakReference<T> mTargetReference;

    // outer의 {@link WeakUIHandlerListener} 를 주입 받는다.
    public WeakUIHandler(T target) {
        mTargetReference = new WeakReference<T>(target);
    }

    // 약한 참조 영역 msg 전달
    @Override
    public void handleMessage(Message msg) {
        final T target = mTargetReference.get();
        if (target != null) {
            target.weakUIHandleMessage(msg);
        }
    }

    /**
     * Returns null once the target has been collected.
     */
    public T getTarget() {
        return mTargetReference.get();
    }
}
