package dialog.lib;

import android.os.Handler;

/** Runs a NetworkTask's request off the main thread and hands the response to the handler's thread. */
final class RequestThread extends Thread {
    private final NetworkTask task;
    private final Request request;
    private final Handler handler;
    private Response response;

    RequestThread(NetworkTask task, Request request, Handler handler) {
        this.task = task;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The same object runs twice: first on this thread to fetch, then posted to the handler to
        // deliver. The stored response tells the two passes apart.
        if (response == null) {
            response = task.executeRequest(request);
            handler.post(this);
        } else {
            task.onPostExecute(response);
        }
    }
}
