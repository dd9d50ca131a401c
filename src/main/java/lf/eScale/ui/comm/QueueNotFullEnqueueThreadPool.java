/*
 * Runs submitted tasks one at a time on at most one worker thread, holding up to maxSize waiting
 * tasks in a bounded deque. With no core threads, the worker starts on demand and ends after 60
 * idle seconds.
 */
package lf.eScale.ui.comm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueueNotFullEnqueueThreadPool {

    private ExecutorService executorService;

    /**
     * A maxSize below 1 is refused, and the deque capacity equals maxSize exactly.
     */
    public QueueNotFullEnqueueThreadPool(int maxSize) {
        if (maxSize < 1) {
            throw new IllegalArgumentException();
        }
        SpecificCapacityDeque<Runnable> specificCapacityDeque = new SpecificCapacityDeque<>(maxSize);
        executorService = new ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                specificCapacityDeque);
    }

    /**
     * 提交任务到单线程池的等待队列；队列已满时新任务被丢弃
     *
     * @param task
     */
    public void addTask(Runnable task) {
        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // stays inside that Future.
        executorService.submit(task);
    }

    private static class SpecificCapacityDeque<E> extends LinkedBlockingDeque<E> {

        private final static String TAG = "SpecificCapacityDeque";

        public SpecificCapacityDeque(int maxSize) {
            super(maxSize);
        }

        /**
         * ThreadPoolExecutor enqueues through offer, which LinkedBlockingDeque routes here, so
         * execute never sees a full queue and never reaches its rejection handler.
         */
        @Override
        public boolean offerLast(E e) {
            //队列满时不入队，但仍返回true，避免线程池拒绝执行
            super.offerLast(e);
            return true;
        }

    }
}
