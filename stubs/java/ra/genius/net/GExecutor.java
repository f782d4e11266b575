/* Stand-in for the ra.genius.net HTTP library (not available): runs requests off the main thread. */
package ra.genius.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GExecutor
{
	private static final GExecutor INSTANCE = new GExecutor();

	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private final List<Future<?>> mFutures = new ArrayList<Future<?>>();

	public static GExecutor getInstance()
	{
		return INSTANCE;
	}

	public synchronized void execute(Runnable request)
	{
		for (int i = mFutures.size() - 1; i >= 0; i--)
		{
			if (mFutures.get(i).isDone())
				mFutures.remove(i);
		}
		mFutures.add(mPool.submit(request));
	}

	// 진행 중이거나 대기 중인 요청을 모두 취소(인터럽트)한 뒤 실행한다
	public synchronized void cancelAndExecute(Runnable request)
	{
		for (Future<?> f : mFutures)
			f.cancel(true);
		mFutures.clear();
		execute(request);
	}
}
