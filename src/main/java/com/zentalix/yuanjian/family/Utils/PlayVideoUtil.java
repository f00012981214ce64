/*
 * One shared instance turns StreamParams into a live or recording request, hands it to
 * PersonManager and keeps the type in playType so stopPlay sends the matching stop. Starting and
 * stopping must therefore go through this same instance. A new stream should follow a stop,
 * because only the latest type is remembered.
 */
package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopRealPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

/**
 * Plays one stream at a time on a VideoGlSurfaceView: live for playType 0, otherwise device
 * recording by time (playType 1).
 */
public class PlayVideoUtil {
    /**
     * Created lazily under the class lock, so concurrent first calls share one object.
     */
    private static PlayVideoUtil instance;
    /**
     * -1 means nothing was started; 0 means live and any other value means a recording.
     */
    private int playType = -1;

    public static synchronized PlayVideoUtil getInstance() {
        if (instance == null) {
            instance = new PlayVideoUtil();
        }
        return instance;
    }

    /**
     * The callback gets the play handle, or 0 when the stream could not be started. It runs on the
     * main thread.
     */
    public void requestStream(StreamParams params, final CallBackInterface callBack, VideoGlSurfaceView view) {
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                // Every value of 0 or below becomes 0, so a failure code such as -3 reaches the
                // caller only as 0; positive handles pass unchanged.
                callBack.callBack(result > 0 ? result : 0);
            }
        };
        // Stored before the request is sent, so stopPlay works even when no result has come back
        // yet.
        playType = params.getPlayType();
        if (playType == 0) {
            RealStreamRequest request = new RealStreamRequest();
            request.setIpcNid(params.getNid());
            request.setChanleId(params.getCid());
            request.setResolution(params.getResolution());
            request.setContext(view);
            request.setRequestCallback(requestCallback);
            PersonManager.getPersonManager().doPlayRealStream(request);
        } else {
            StartVodPlayRequest request = new StartVodPlayRequest();
            request.setLlIpcId(params.getNid());
            request.setChnID(params.getCid());
            request.setStartTime(params.getStarttime());
            request.setEndTime(params.getEndtime());
            request.setRecordType(params.getRecordType());
            request.setContext(view);
            request.setRequestCallback(requestCallback);
            PersonManager.getPersonManager().doStartVodPlay(request);
        }
    }

    public void stopPlay() {
        if (playType == 0) {
            PersonManager.getPersonManager().doStopRealStream(new StopRealPlayRequest());
        } else if (playType != -1) {
            PersonManager.getPersonManager().doStopVodPlay(new StopVodPlayRequest());
        }
        // Reset so that a second stopPlay sends nothing.
        playType = -1;
    }
}
