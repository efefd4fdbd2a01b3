/*
 * Runs a background HTTP message channel for the game: callers queue outgoing strings with
 * enqueue, and a worker thread started by start repeatedly sends the head of the queue and then
 * polls the server for incoming data. Before the first send it fetches a session id, which then
 * begins every later request body; a refused or missing id stops the worker. Each request goes
 * either straight to the configured host or, when useProxy is set, to a fixed address in the code
 * with the real host and port in an X-Online-Host header. Received text is turned into a
 * dispatcher by the parser and dispatched, and failures are counted and shown as notices through
 * the host game. The worker, the send retry path, the poll and stop all share the running flag,
 * and any of them can clear it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkLoader implements Runnable {
    /**
     * The constructor builds these three URLs from hostName and hostPort; they are static, so each
     * new instance overwrites the ones every instance uses.
     */
    private static String sessionUrl;

    private static String putUrl;

    private static String getUrl;

    /**
     * Null until processQueue fetches it before the first send; once set it is never fetched
     * again, and it begins every put and get body.
     */
    public String sessionId = null;

    /**
     * The last dispatcher built by handleResponse, or null when the parser returned none.
     */
    public CommandDispatcher currentMessage = null;

    /**
     * Holds the flag returned by pollServer and passes it into the next poll, where true makes the
     * body "sessionId,0" instead of the bare id.
     */
    public boolean needsResend = false;

    public Thread worker = null;

    /**
     * Counts consecutive failed polls; a successful poll resets it, and the fifth failure in a row
     * and each one after show the network error notice.
     */
    private int errorCount = 0;

    /**
     * When true, requests go to the fixed address and carry the real host in a header; only the
     * constructor sets it.
     */
    private boolean useProxy = false;

    /**
     * Holds outgoing messages in send order; its own monitor guards both add and the send step, so
     * enqueue waits while a send is in progress.
     */
    private StringList queue = new StringList();

    private LandlordGame host = null;

    /**
     * Volatile because the worker, stop and the send and poll error paths read or clear it from
     * different threads.
     */
    public volatile boolean running = false;

    /**
     * Must be set before the first reply with data arrives, because handleResponse calls
     * parseHandler on it.
     */
    public LandlordGame parser = null;

    /**
     * 生成各请求URL，并判断是否经由代理连接.
     */
    public NetworkLoader(String hostName, String hostPort, LandlordGame host) {
        this.host = host;

        // A missing platform property gives null, and toUpperCase then throws; the catch turns
        // that into an empty string, so no marker below matches and the proxy path is chosen.
        String pf = System.getProperty("microedition.platform");

        try {
            pf = pf.toUpperCase();
        } catch (Exception ex) {
            pf = "";
        }

        // A platform string containing any of these markers connects directly; every other
        // platform goes through the fixed address.
        if (pf.indexOf("3620") > -1 ||
                pf.indexOf("3660") > -1 ||
                pf.indexOf("3600") > -1 ||
                pf.indexOf("GAGE") > -1 ||
                pf.indexOf("3650") > -1 ||
                pf.indexOf("7650") > -1 ||
                pf.indexOf("6680") > -1 ||
                pf.indexOf("6681") > -1 ||
                pf.indexOf("J2ME") > -1) {
            this.useProxy = false;
        } else {
            this.useProxy = true;
        }
        // This check runs after the marker rule, so these two host platform names force the proxy
        // path even when a marker matched.
        if (this.host.platformName.indexOf("MOTOE680") >= 0
                || this.host.platformName.indexOf("SAMSUNGD508") >= 0) {
            this.useProxy = true;
        }
        sessionUrl = new StringBuffer().append("http://").append(hostName)
                .append(":").append(hostPort).append("/message/action_sessionid").toString();
        putUrl = new StringBuffer().append("http://").append(hostName)
                .append(":").append(hostPort).append("/message/action_put").toString();
        getUrl = new StringBuffer().append("http://").append(hostName)
                .append(":").append(hostPort).append("/message/action_get").toString();
    }

    /**
     * Acts only while the host's screenState is 3, fetching the game screen and asking it to
     * repaint; in any other state the call has no effect.
     */
    public final void showError(String msg) {
        if (this.host.screenState == 3) {
            this.host.getGameScreen();
            this.host.getGameScreen().repaint();
        }
    }

    /**
     * Sets running to true before the thread starts, so the run loop does not exit at once; it
     * returns false only if creating or starting the thread throws.
     */
    public final boolean start() throws IOException {
        try {
            this.worker = null;
            this.worker = new Thread(this);
            this.running = true;
            this.worker.start();
            return true;
        } catch (Exception e) {
            showError(new StringBuffer().append("start:").append(e.toString()).toString());
        }
        return false;
    }

    /**
     * While running, blocks the caller in 200 ms steps until the worker has emptied the queue,
     * then clears running; the worker leaves its loop after its current sleep.
     */
    public final void stop() {
        if (this.running) {
            while (this.queue.size > 0) {
                try {
                    // 等待队列中的消息发送完毕
                    Thread.sleep(200);
                } catch (InterruptedException ex2) {
                    showError(new StringBuffer().append("stop:").append(ex2.toString()).toString());
                }
            }
        }
        this.running = false;
    }

    /**
     * Each cycle sleeps 2 s and then runs processQueue, which adds its own 1 s wait, so at most
     * one queued message is sent about every three seconds or longer.
     */
    public final void run() {
        while (this.running) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                showError(new StringBuffer().append("run:").append(ex.toString()).toString());
            }
            if (this.running) {
                processQueue();
            }
        }
    }

    /**
     * 处理队列数据
     */
    public final void processQueue() {
        try {
            // The lock stays held through the session fetch and the send, so enqueue blocks until
            // both finish.
            synchronized (this.queue) {
                if (this.queue.size > 0) {

                    // Only the head is read. It leaves the queue only after sendMessage returns
                    // without throwing, so a failed message is tried again on the next cycle.
                    String buffer = (String) this.queue.get(0);

                    if (this.sessionId == null) {
                        this.sessionId = this.fetchSessionId(sessionUrl); // 获取认证ID
                        // fetchSessionId returns null for a NAK reply or any error, and either
                        // case stops the worker and shows the login error.
                        if (this.sessionId == null) {
                            this.running = false;
                            this.host.showNotice(this.host.getConfigTexts().loginErrorText);
                            return;
                        }
                    }
                    if (buffer != null) {
                        boolean success = true;
                        try {
                            this.sendMessage(buffer);
                        } catch (Exception exin) {
                            success = false;
                            showError("send error");
                        }
                        if (success) {
                            // 发送成功，清除.
                            this.queue.removeAt(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            showError(new StringBuffer().append("writeRecieve11:").append(e
                    .toString()).toString());
        }
        // 接收处理
        try {
            // 注意，这里的延迟不是main程序
            Thread.sleep(1000);
            // The poll runs even when nothing was sent, and its returned flag is stored to shape
            // the body of the next poll.
            if (this.running) {
                this.needsResend = this.pollServer(this.needsResend);
            }
        } catch (Exception e) {
            showError(new StringBuffer().append("writeRecieve22:").append(e.toString()).toString());
        }
    }

    /**
     * Can be called from other threads because it takes the queue's monitor; duplicate messages
     * are kept and sent separately.
     */
    public final void enqueue(String message) {
        synchronized (this.queue) {
            this.queue.add(message);
        }
    }

    /**
     * Any exception from parsing or dispatch is caught and reported through showError, so one bad
     * reply does not stop the worker.
     */
    public final void handleResponse(String transferData) {
        try {
            // 解析并处理收到的数据.
            this.currentMessage = this.parser.parseHandler(transferData);
            if (this.currentMessage != null) {
                this.currentMessage.dispatch();
            }
        } catch (Exception ex3) {
            showError(new StringBuffer().append("parseData").append(ex3.toString()).toString());
        }
    }

    /**
     * Opens a read-only GET with timeouts requested (the third Connector.open argument) and
     * returns the whole body, at most 2048 bytes, as the id.
     */
    private String fetchSessionId(String sessionUrl) {
        HttpConnection conn = null;
        InputStream istr = null;
        try {
            if (!this.useProxy) {
                conn = (HttpConnection) Connector.open(sessionUrl,
                        Connector.READ, true);
            } else {
                int pathIndex = sessionUrl.indexOf("/", 8);
                String path = sessionUrl.substring(pathIndex);
                String host = sessionUrl.substring(0, pathIndex);
                int start = host.indexOf("//");
                String onlineHost = host.substring(start + 2);
                String url = new StringBuffer().append("http://10.0.0.172:80")
                        .append(path).toString();
                conn = (HttpConnection) Connector.open(url,
                        Connector.READ, true);
                conn.setRequestProperty("X-Online-Host", onlineHost);
                conn.setRequestProperty("UA-profile", this.host.platformName);
            }
            conn.setRequestMethod("GET");

            istr = conn.openInputStream();
            String sessionId = new String(readAll(istr));
            // The reply is compared case-insensitively, so "nak" also counts as a refusal.
            if (sessionId.toUpperCase().equals("NAK")) {
                return null;
            }
            return sessionId;
        } catch (Exception e) {
            showError("无法获取登陆ID，请检查网络设置！");
            return null;
        } finally {
            // A failure to close is only reported; the return value chosen above still stands.
            if (istr != null) {
                try {
                    istr.close();
                } catch (Exception e) {
                    showError("无法获取登陆ID，请检查网络设置！");
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    showError("无法获取登陆ID，请检查网络设置！");
                }
            }
        }
    }

    /**
     * Reads into one fixed 2048-byte buffer, so a longer response is cut off at 2048 bytes. It
     * reads until the stream ends or the buffer is full.
     */
    private byte[] readAll(InputStream is) throws Exception {
        int maxsize = 2048;
        int bytesRead = 0;
        int bytesTotal = 0;
        byte[] tData = new byte[maxsize];

        // Each read asks only for the space left, so bytesTotal never exceeds 2048; for example,
        // chunks of 1500 and then 548 fill the buffer and the loop breaks without another read.
        while ((bytesRead = is.read(tData, bytesTotal, maxsize - bytesTotal)) >= 0) {
            bytesTotal += bytesRead;
            // 缓冲区已满时也停止读取
            if (bytesTotal >= maxsize) {
                break;
            }
        }

        // Copies only the bytes received, so an empty stream yields a zero-length array.
        byte[] data = new byte[bytesTotal];
        System.arraycopy(tData, 0, data, 0, bytesTotal);

        return data;
    }

    /**
     * Makes one POST to the get endpoint and passes any reply with data to handleResponse. It
     * returns true only when opening the input stream or reading the reply failed with an
     * exception other than ConnectionNotFoundException.
     */
    private boolean pollServer(boolean extended) {
        boolean success = true;
        boolean needsRetry = false;
        byte[] data = null;
        HttpConnection con = null;
        OutputStream ost = null;
        InputStream istr = null;
        try {
            try {
                if (!this.useProxy) {
                    con = (HttpConnection) Connector.open(getUrl,
                            Connector.READ_WRITE);
                } else {
                    int pathIndex = getUrl.indexOf("/", 8);
                    String path = getUrl.substring(pathIndex);
                    String host = getUrl.substring(0, pathIndex);
                    int start = host.indexOf("//");
                    String onlineHost = host.substring(start + 2);
                    String url = new StringBuffer().append("http://10.0.0.172:80").append(path)
                            .toString();
                    con = (HttpConnection) Connector.open(url,
                            Connector.READ_WRITE);
                    con.setRequestProperty("X-Online-Host", onlineHost);
                    con.setRequestProperty("UA-profile", this.host.platformName);
                }
            } catch (Exception e) {
                showError(new StringBuffer().append("R-openC:").append(e.toString()).toString());
                success = false;
            }

            // If opening failed, con is still null, so this step and the next throw; their catches
            // record the failure and leave streamOpened false.
            try {
                con.setRequestMethod(HttpConnection.POST);
            } catch (Exception e) {
                showError(new StringBuffer().append("R-setRequest:").append(e.toString()).toString());
                success = false;
            }

            boolean streamOpened = true;
            try {
                ost = con.openOutputStream();
            } catch (Exception e) {
                streamOpened = false;
                success = false;
                showError(new StringBuffer().append("R-openOS:").append(e.toString())
                        .toString());
            }

            if (streamOpened) {
                boolean written = true;
                try {
                    // extended holds the previous poll's return value, so after a read failure the
                    // server gets "id,0" instead of the bare id.
                    if (extended) {
                        ost.write(new StringBuffer().append(this.sessionId).append(",0").toString().getBytes());
                    } else {
                        ost.write(this.sessionId.getBytes());
                    }
                } catch (Exception e) {
                    written = false;
                    success = false;
                    showError(new StringBuffer().append("R-write:").append(e.toString()).toString());
                }
                if (written) {
                    boolean inputOpened = true;
                    try {
                        istr = con.openInputStream();
                    } catch (ConnectionNotFoundException cnfe) {
                        inputOpened = false;
                        success = false;
                        showError(new StringBuffer().append("R-openIS:ConnNotFound:").append(cnfe.toString()).toString());
                    } catch (Exception e) {
                        inputOpened = false;
                        success = false;
                        showError(new StringBuffer().append("R-openIS:").append(e.toString()).toString());
                        needsRetry = true;
                    }

                    if (inputOpened) {
                        try {
                            data = readAll(istr);
                        } catch (ConnectionNotFoundException cnfe) {
                            success = false;
                            showError(new StringBuffer().append("R-ConnNotFound:").append(cnfe.toString()).toString());
                        } catch (Exception e) {
                            success = false;
                            needsRetry = true;
                            showError(new StringBuffer().append("R-readData:").append(e.toString()).toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            success = false;
            showError(new StringBuffer().append("R-finish:").append(e.toString()).toString());
        } finally {
            // 关闭所有打开的连接
            try {
                if (ost != null) {
                    ost.close();
                }
            } catch (Exception e) {
                showError(new StringBuffer().append("R-closeOS:").append(e.toString()).toString());
            }
            try {
                if (istr != null) {
                    istr.close();
                }
            } catch (Exception e) {
                showError(new StringBuffer().append("R-closeIS:").append(e.toString()).toString());
            }

            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                showError(new StringBuffer().append("R-closeConn:").append(e.toString()).toString());
            }
        }

        try {
            // NODATA and NAK replies return before the failure counting below, so errorCount is
            // neither reset nor increased; missing or blank data falls through to that counting.
            if (data != null) {
                String response = new String(data);
                if (response.trim().length() != 0) {
                    if (response.toUpperCase().equals("NODATA")) {
                        return needsRetry;
                    } else if (response.toUpperCase().equals("NAK")) {
                        return needsRetry;
                    } else if (response.toUpperCase().startsWith("ERROR")) {
                        if (this.host.screenState != 0) {
                            this.running = false;
                            this.host.showNotice(this.host.getConfigTexts().loginErrorText);
                        }
                    } else {
                        this.handleResponse(response);
                    }
                }
            }
        } catch (Exception ex) {
            showError(new StringBuffer().append("R-parse").append(ex.toString()).toString());
            success = false;
        }

        // errorCount is compared before it is incremented: counts 0 to 3 pass silently, so the
        // notice first appears on the fifth consecutive failure and repeats on each one after.
        if (!success) {
            if (this.errorCount++ > 3) {
                this.host.showNotice(this.host.getConfigTexts().networkErrorText);
            }
        } else {
            this.errorCount = 0;
        }
        return needsRetry;
    }

    /**
     * 客户端发送消息.
     */
    private void sendMessage(String message) throws IOException {
        boolean succeeded = false;
        HttpConnection conn = null;
        OutputStream ost = null;
        // counter is compared before it is incremented, so the values 0 through 5 pass the loop
        // test and at most six attempts are made.
        int counter = 0;
        int len = 0;

        // 消息发送约在5次之内
        while (!succeeded && counter++ <= 5) {
            try {
                // When running is already false, nothing is opened and succeeded stays false, so
                // the attempts end without any request and the method reaches the failure path
                // below.
                if (this.running) {
                    if (!this.useProxy) {
                        conn = (HttpConnection) Connector.open(putUrl,
                                Connector.READ_WRITE);
                    } else {
                        int pathIndex = putUrl.indexOf("/", 8);
                        String path = putUrl.substring(pathIndex);
                        String host = putUrl.substring(0, pathIndex);
                        int start = host.indexOf("//");
                        String onlineHost = host.substring(start + 2);
                        String url = new StringBuffer().append("http://10.0.0.172:80")
                                .append(path).toString();
                        conn = (HttpConnection) Connector.open(url,
                                Connector.READ_WRITE);
                        conn.setRequestProperty("X-Online-Host", onlineHost);
                        conn.setRequestProperty("UA-profile", this.host.platformName);
                    }

                    conn.setRequestMethod(HttpConnection.POST);
                    ost = conn.openOutputStream();
                    // The body is "sessionId|message". Asking for the response code sends the
                    // request; the response itself is not read.
                    ost.write(new StringBuffer().append(this.sessionId).append("|").append(message).toString().getBytes());
                    conn.getResponseCode();
                    succeeded = true;
                }
            } catch (Exception e) {
                succeeded = false;
                showError(new StringBuffer().append("writeMessage:").append(false).append(":").append(e.toString()).append(counter).toString());
            } finally {
                try {
                    // Both references are set to null after closing, so the next attempt starts
                    // fresh and does not close the same objects twice.
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
                    if (ost != null) {
                        ost.close();
                        ost = null;
                    }
                } catch (Exception e) {
                    showError(new StringBuffer().append("writeMessage:final is ").append(false).append(":").append(e.toString()).append(counter).toString());
                }
            }
        }

        // When every attempt failed, the worker stops and the exception keeps the message queued.
        if (!succeeded) {
            // Each failed attempt above has already reported its own exception through showError
            // before this final message and notice.
            showError(this.host.getConfigTexts().networkErrorText);
            this.running = false;
            this.host.showNotice(this.host.getConfigTexts().networkErrorText);
            throw new IOException(this.host.getConfigTexts().networkErrorText);
        }
    }
}
