/*
 * Keeps a TCP connection to a business push server, whose address is looked up from an access
 * server, and reconnects after failures. startClient runs the run loop on a single-thread
 * executor. Every 3 seconds the loop reads NetStatu.busiStatus and either requests an address
 * (status 1 or 4) or builds a Netty pipeline and connects (status 3 or 8 with a known URL).
 * doConnect blocks that thread until the channel closes, then shuts the event loop group down and
 * asks GLPushManager to connect again. State is shared through the static PushCommon address, the
 * static busiStatus and three volatile flags.
 */
package com.branefen.pushsdk.biz;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.QuestAccessSivEntry;
import com.branefen.libaccount.http.inface.message.RequestResultCallBack;
import com.branefen.pushsdk.common.NetStatu;
import com.branefen.pushsdk.common.PushCommon;
import com.branefen.pushsdk.manager.GLPushManager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * des 客户端初始化入口
 * 链接服务器
 */

public class BizClient implements Runnable {
    public static final String TAG = "BizClientHandler";
    /**
     * Set from the connect future and cleared after close; closeConnect closes whatever channel is
     * stored here.
     */
    public Channel channel = null;
    private EventLoopGroup group = null;
    private Bootstrap bootstrap = null;
    /**
     * isConnectRunning blocks a second startClient while a loop is active, and isStopConnect ends
     * the run loop at its next check.
     */
    private volatile boolean isConnectChannel = false;
    private volatile boolean isConnectRunning = false;
    private volatile boolean isStopConnect = false;
    /**
     * Lazily created shared instance, built under a lock with a second null check.
     */
    public static BizClient bizClient = null;

    public static long startTime;

    /**
     * One heartbeat handler is shared by every pipeline that connect builds, so doConnect can
     * cancel its heartbeat once the channel closes.
     */
    private HeartBeatHandler beatReqHandler =  new HeartBeatHandler();

    /**
     * Set while an access-server request is in flight, so the loop does not send another before a
     * callback arrives.
     */
    private Boolean requestIntoFlag =false;

    public static BizClient getInstance() {
        if (bizClient == null) {
            synchronized (BizClient.class) {
                if (bizClient == null) {
                    bizClient = new BizClient();
                }
            }
        }
        return bizClient;
    }

    /**
     * One worker and a two-slot queue; when the queue is full, the oldest queued task is dropped
     * in favour of the new one.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 2,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(2),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy() );

    /**
     * 开始管理 Http 链接（连接接入服务器），重连 业务服务器
     */
    public void startClient() {
        LogUtils.w(TAG, "isConnectRuning  = " + isConnectRunning);
        // busiStatus is reset to 1 and the stop flag cleared before this is handed to the
        // executor, so the loop's first pass requests an address.
        if (!isConnectRunning) {
            isConnectRunning = true;
            NetStatu.busiStatus = 1;
            LogUtils.d(TAG,"链接状态码 = " + NetStatu.busiStatus + ",isStopConntect=" + isStopConnect);
            isStopConnect = false;

            try {
                executor.execute(this);
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.e(TAG,"startClient Rejected ExecutionException ...");
            }
        }
    }

    @Override
    public void run() {
        while (!isStopConnect) {
            LogUtils.w(TAG, "run() 333,NetStatu.busiStatus ="+ NetStatu.busiStatus + ",isStopConntect=" + isStopConnect);

            // The checks run in order. A known URL with status 3 (set once the access reply gave a
            // port) or 8 (set when a connect threw) leads to connect. Status 1 or 4 requests an
            // address, and other values, such as 2 or 6, make the loop just wait.
            if(!TextUtils.isEmpty(PushCommon.BUSSI_SVR_URL) && (NetStatu.busiStatus == 3 || NetStatu.busiStatus == 8)) {
                LogUtils.d(TAG, "run() 1111,NetStatu.busiStatus =" + NetStatu.busiStatus);
                NetStatu.busiStatus = 6;
                // connect blocks this thread until the channel closes or the attempt fails, so the
                // loop pauses meanwhile.
                connect();
            } else if (NetStatu.busiStatus == 1 || NetStatu.busiStatus == 4) {
                // 请求业务服务器IP、port
                NetStatu.busiStatus = 2;
                LogUtils.d(TAG, "run() 222,,, NetStatu.busiStatus=" + NetStatu.busiStatus);
                connect2AccessSever();
            }

            try {
                // Polling interval between state checks.
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接接入服务器
     */
    public void connect2AccessSever() {
        LogUtils.d(TAG,"Http链接状态码 = " + NetStatu.busiStatus + ",NetworkUtils.isNetworkAvailable()="+ NetworkUtils.isNetworkAvailable()+",requestIntoFlag=" + requestIntoFlag);
        // Returns at once while a request is outstanding; both callbacks clear the flag.
        if(requestIntoFlag){
            return;
        }
        requestIntoFlag = true;
        //接入服务器URL; the system property push.access.url, where set, points it at another access server
        String httpURL = System.getProperty("push.access.url", PushCommon.ACCESS_SVR_URL) + "/glsx/msg_plat/accesssvr/get_bussisvr_addr";

        AccountManager.getInstance().connect2AccessSever(httpURL, new RequestResultCallBack() {
            @Override
            public void onSuccess(QuestAccessSivEntry entry, String mseeage) {
                requestIntoFlag = false;
                // ret 0 with a port stores the URL and port and gives status 3, which the loop
                // turns into a connect. A missing port, a non-zero ret, a null entry or a failure
                // gives 4, and the loop asks again about 3 seconds later.
                if (entry != null && entry.getRet() == 0) {
                    PushCommon.BUSSI_SVR_URL = entry.getExip();
                    if(entry.getPort() != null){
                        PushCommon.BUSSI_SVR_port = entry.getPort();
                        NetStatu.busiStatus = 3;
                    } else {
                        NetStatu.busiStatus = 4;
                    }
                } else {
                    NetStatu.busiStatus = 4;
                }
                LogUtils.d(TAG,"onSucess 链接状态码 = " + NetStatu.busiStatus);
            }

            @Override
            public void onFailure(int errorCode, String mseeage) {
                requestIntoFlag=false;
                NetStatu.busiStatus = 4;
                LogUtils.d(TAG,"链接状态码 = " + NetStatu.busiStatus);
            }


        });
    }

    /**
     * 恢复状态
     */
    public void againInit() {
        // Status 1 makes the run loop request a new address on its next pass.
        NetStatu.busiStatus = 1;
    }

    /**
     * 链接通道
     */
    public void connect() {
        startTime = System.currentTimeMillis();

        LogUtils.d(TAG,"connect() 11111");
        // Configure the client.
        group = new NioEventLoopGroup(2);
        bootstrap = new Bootstrap();

        bootstrap.group(group).channel(io.netty.channel.socket.nio.NioSocketChannel.class);
        bootstrap.handler(new ChannelInitializer<io.netty.channel.socket.SocketChannel>() {
            @Override
            protected void initChannel(io.netty.channel.socket.SocketChannel socketChannel) throws Exception {
                ChannelPipeline pipeline = socketChannel.pipeline();
                // Inbound data passes the timeout, the byte decoder, LoginHandler,
                // HeartBeatHandler and AcceptHandler in that order; a channel with no reads for 60
                // seconds is closed by the timeout handler.
                pipeline.addLast(new ChannelHandler[]{new io.netty.handler.timeout.ReadTimeoutHandler(60, TimeUnit.SECONDS)});
                pipeline.addLast("encoder",new io.netty.handler.codec.bytes.ByteArrayEncoder());
                pipeline.addLast("decoder",new io.netty.handler.codec.bytes.ByteArrayDecoder());
                pipeline.addLast("LoginHandler",new LoginHandler());
                pipeline.addLast("HeartBeatHandler",beatReqHandler);
                pipeline.addLast("AcceptHandler",new AcceptHandler());
            }
        });
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, PushCommon.OUT_TIME);

        doConnect();
    }

    public void doConnect(){
        LogUtils.d(TAG,"doConnect 开始连接");
        isConnectChannel = false;
        try {
            // Start the client.
            LogUtils.w(TAG, "connect(" + PushCommon.BUSSI_SVR_URL + "," +
                    PushCommon.BUSSI_SVR_port + ").sync() start");
            // Uses the address the access-server callback stored in PushCommon.
            ChannelFuture f = bootstrap.connect(PushCommon.BUSSI_SVR_URL, PushCommon.BUSSI_SVR_port);
            NetStatu.busiStatus = 6;
            LogUtils.d(TAG,"链接状态码 = " + NetStatu.busiStatus);
            // The listener is attached before sync, so it also sees failed attempts.
            f.addListener(channelFutureListener);
            channel = f.channel();
            // sync waits for the connect to finish and rethrows its failure, which sends control
            // to the catch block.
            f.sync();
            LogUtils.w(TAG, "connect(" + PushCommon.BUSSI_SVR_URL + "," + PushCommon.BUSSI_SVR_port + ").sync() end");
            // If closeAll set the stop flag while the connect was pending, the new channel is
            // closed at once.
            if (isStopConnect) {
                channel.close();
            }
            // Setting the stop flag here makes the run loop exit once this call returns, so
            // reconnection is left to the connectServer call in the finally block.
            isStopConnect = true;
            LogUtils.w(TAG, "channel closeFuture().sync()");

            // Blocks until the channel closes, then cancels the heartbeat and clears both the
            // channel and the context held by GLPushManager.
            channel.closeFuture().sync();
            LogUtils.w(TAG, "channel closed");
            beatReqHandler.cancelHeartBeat();
            NetStatu.busiStatus = 10;
            LogUtils.d(TAG,"链接状态码 = " + NetStatu.busiStatus);
            channel = null;
            isConnectRunning = false;
            isConnectChannel = true;
            GLPushManager.getInstance().setmChannelHandlerContext(null);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"Exception 关闭连接");
            isConnectRunning = false;
            NetStatu.busiStatus = 8;
            LogUtils.d(TAG,"finally shutdown 链接状态码 = " + NetStatu.busiStatus);
        }finally {
            // Runs after both a normal close and a failure: the group is shut down, the flags are
            // cleared, busiStatus returns to 1 (overwriting the 8 set in catch), and GLPushManager
            // is asked to connect again.
            try {
                group.shutdownGracefully();
            }catch (Exception e){
                e.printStackTrace();
            }
            isStopConnect = true;
            isConnectRunning = false;
            LogUtils.e(TAG,"finally shutdown 链接状态码 = " + NetStatu.busiStatus);
            NetStatu.busiStatus = 1;
            GLPushManager.getInstance().connectServer();
        }
    }

    public void closeConnect(){
        // The fields are copied into locals, so a reassignment between the null check and the call
        // cannot swap the object in use.
        Channel channel = this.channel;
        if (channel != null) {
            channel.close();
        }
        EventLoopGroup group = this.group;
        if (group != null) {
            group.shutdownGracefully();
        }
    }

    /**
     * 关闭所有连接
     */
    public void closeAll() {
        // The stop flag is set before closing, so the run loop and doConnect see it; closing the
        // channel releases doConnect's closeFuture wait.
        isStopConnect = true;
        isConnectRunning = false;
        closeConnect();
    }

    /**
     * 链接监听
     */
    ChannelFutureListener channelFutureListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            // Success only logs; a failed connect schedules doConnect again on the same event loop
            // after 3 seconds.
            if (future.isSuccess()) {
                LogUtils.i(TAG, "连接服务器成功");
            } else {
                LogUtils.d(TAG, "重新连接服务器失败");
                future.channel().eventLoop().schedule(new Runnable() {
                    @Override
                    public void run() {
                        doConnect();
                    }
                }, 3, TimeUnit.SECONDS);
            }

        }
    };
}
