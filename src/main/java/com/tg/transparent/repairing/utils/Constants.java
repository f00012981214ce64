/*
 * Holds shared constant values: server hosts and ports, play modes, delays, protocol message
 * codes, notification and intent keys, file and folder names, string delimiters and language
 * codes. Nothing is computed at run time; every field is a compile-time constant, apart from the
 * PlayType enum, which maps each play mode to an int.
 */
package com.tg.transparent.repairing.utils;

public class Constants {
    /**
     * Host and port pairs for the main and alternate servers; IP_PORT and OTHER_IP_PORT share the
     * same number.
     */
    public static final String IPADDR = "ipc.vendor.example";
    public static final String OTHER_IPADDR = "203.0.113.12";
    /**
     * These two service hosts are in a private network range, so they reach only devices on the
     * same local network.
     */
    public static final String IPC_SERVICE_IP = "192.168.1.1";
    public static final String IDENTIFY_SERVICE_IP = "192.168.1.176";
    public static final int IDENTIFY_SERVICE_PORT = 21858;
    public static final int IPC_SERVICE_PORT = 11609;
    public static final int IP_PORT = 13000;
    public static final int OTHER_IP_PORT = 13000;
    /**
     * Stream mode numbers 0 to 3; PlayType below uses the same numbers, though 3 is DEMOPLAY there
     * and a VOD file stream here.
     */
    public static final int PLAYREALSTRENM = 0;
    public static final int PLAYVODSTRENM = 1;
    /**
     * Width and height are both set to the same placeholder value of 100.
     */
    public static final int SCREEN_HEIGHT = 100;
    public static final int SCREEN_WIDTH = 100;
    public static final int PLAYCLOUDSTREAM = 2;
    public static final int PLAY_VOD_FILE_STREAM = 3;
    /**
     * Each delay name carries its own value, so changing a value without renaming the constant
     * leaves a misleading name.
     */
    public static final int DELAYED_TIME_100 = 100;
    public static final int DELAYED_TIME_300 = 300;
    public static final int DELAYED_TIME_500 = 500;
    public static final int DELAYED_TIME_1000 = 1000;
    public static final int DELAYED_TIME_2000 = 2000;
    public static final int DELAYED_TIME_3000 = 3000;
    public static final int DELAYED_TIME_5000 = 5000;
    public static final int DELAYED_TIME_60000 = 60000;
    public static final int DELAYED_TIME_40 = 40;
    public static final int DELAYED_TIME_5 = 5;
    public static final int DELAYED_TIME_10 = 10;
    public static final int SENCOD_60 = 60;
    /**
     * Message type codes; every value in this class is distinct, and the 0X spelling is the same
     * hex literal as 0x.
     */
    public static final int PROTOCOL_LOGIN_REQ = 0x0001;
    public static final int PROTOCOL_LOGOUT_REQ = 0x0002;
    public static final int PROTOCOL_CHECK_CONNECTION = 0x0003;
    public static final int PROTOCOL_ADDDEVICE_REQ = 0x1000;
    public static final int PROTOCOL_DELDEVICE_REQ = 0x1002;
    /**
     * Declaration order is not value order: MODIFY (0x1001) sits between ADD (0x1000) and DEL
     * (0x1002), just as DELETE_SNAPSHOTTASK (0x20a4) sits below MODIFY (0x20a5), so read the
     * literal, not the position.
     */
    public static final int PROTOCOL_MODIFYDEVICE_REQ = 0x1001;
    public static final int PROTOCOL_START_PTZ_REQ = 0x1010;
    public static final int PROTOCOL_STOP_PTZ_REQ = 0x1011;
    public static final int PROTOCOL_SETCLOUD_RES = 0x1020;
    public static final int PROTOCOL_SWITCHCAM_REQ = 0x1030;
    public static final int PROTOCOL_FEEDBACK_REQ = 0xf000;
    public static final int PROTOCOL_SETONLINENUM_REQ = 0Xf001;

    public static final int PROTOCOL_START_REALSTREAM_REQ = 0xa000;
    public static final int PROTOCOL_STOP_REALSTREAM_REQ = 0xa001;
    public static final int PROTOCOL_START_VODPLAY_REQ = 0xa010;
    public static final int PROTOCOL_STOP_VODPLAY_REQ = 0xa011;
    public static final int PROTOCOL_AS_RES = 0x0087;

    public static final int PROTOCOL_CLOUDVODFILE_REQ = 0xa020;
    public static final int PROTOCOL_CLOUDVODTIME_REQ = 0xa021;
    public static final int PROTOCOL_STOPCLOUDVOD_REQ = 0xa022;
    public static final int PROTOCOL_SEEKVOD_REQ = 0xa023;
    public static final int PROTOCOL_STARTDEMOVOD_REQ = 0xa030;
    public static final int PROTOCOL_STOPDEMOVOD_REQ = 0xa031;
    public static final int PROTOCOL_SNAPSHOT_REQ = 0xa0a0;
    public static final int PROTOCOL_START_RECORD_REQ = 0xa0a1;
    public static final int PROTOCOL_STOP_RECORD_REQ = 0xa0a2;
    public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_REQ = 0x20a2;
    public static final int PROTOCOL_ADD_SNAPSHOTTASK_REQ = 0x20a3;
    public static final int PROTOCOL_MODIFY_SNAPSHOTTASK_REQ = 0x20a5;
    public static final int PROTOCOL_DELETE_SNAPSHOTTASK_REQ = 0x20a4;
    public static final int PROTOCOL_UPLOADPICTRUE_REQ = 0x20a6;
    public static final int PROTOCOL_GET_PICTURELIST_REQ = 0X20a7;
    /**
     * Requests and their responses use separate codes, for example ALARM_NOTIFY 0x2054 and 0x2055.
     */
    public static final int PROTOCOL_ALARM_NOTIFY_REQ = 0x2054;
    public static final int PROTOCOL_ALARM_NOTIFY_RES = 0x2055;
    public static final int PROTOCOL_ALARMPROCESS_REQ = 0x2056;
    public static final int PROTOCOL_SEND_VIDEO_LIST_REQ = 0X3010;
    public static final int PROTOCOL_GETDEVICETREE_REQ = 0X2040;
    public static final int PROTOCOL_DEVICE_TREE_NODE_RES = 0X2041;
    public static final int PROTOCOL_GET_CAMRERA_INFO_REQ = 0X2061;
    public static final int PROTOCOL_GET_CAMRERA_INFO_RES = 0X2064;
    public static final int PROTOCOL_CLOUDS_REQ = 0X208c;
    public static final int PROTOCOL_CLOUDS_RES = 0X208d;
    public static final int PROTOCOL_DEVICE_LOGIN_REQ = 0Xeb01;
    public static final int PROTOCOL_DEVICE_LOGOUT_REQ = 0Xeb02;
    public static final int PROTOCOL_DEVICE_START_REAL_STREAM_REQ = 0Xeb03;
    public static final int PROTOCOL_DEVICE_STOP_REAL_STREAM_REQ = 0Xeb04;
    public static final int PROTOCOL_DEVICE_SEARCH_REQ = 0Xeb05;
    /**
     * These two responses use 0x20a0 and 0x20a1, below the request codes 0x20a2 and 0x20a7 they
     * answer.
     */
    public static final int PROTOCOL_GET_SNAPSHOTTASKLIST_RES = 0X20a0;
    public static final int PROTOCOL_GET_PICTURELIST_RES = 0X20a1;
    public static final int PROTOCOL_LOGIN_RES = 0Xea06;
    public static final int PROTOCOL_RECONNECT_RES = 0Xea17;

    /**
     * Key strings for playback and stream-statistics notifications; the values are lowercase snake
     * case, separate from the field names.
     */
    public static final String NOTIFY_PLAYBACK_TIME = "playback_time";
    public static final String NOTIFY_FILE_SIZE = "file_size";
    public static final String NOTIFY_FILE_TIME = "file_time";
    public static final String NOTIFY_PLAY_BACK_STOP = "playback_stop";
    public static final String NOTIFY_PLAY_FILE_POS = "play_file_pos";
    public static final String NOTIFY_PLAY_FILE_TIME = "play_file_time";
    public static final String NOTIFY_REQUEST_DESTROY_STREAM = "request_destroy_stream";
    public static final String NOTIFY_PLAY_FINISHED = "play_finished";
    public static final String NOTIFY_PLAY_TIME = "play_time";
    public static final String NOTIFY_RECVSTREAM_BPS = "recvstream_bps";
    public static final String NOTIFY_RECVSTREAM_FPS = "recvstream_fps";
    public static final String NOTIFY_RECVSTREAM_TRAFFIC = "recvstream_traffic";
    public static final boolean SCREENLONGLIGHT = true;
    /**
     * Folder names under the app's storage root for images, videos, recordings, avatars and cache.
     */
    public static final String ROOT_FILEDIR = "WorkShop";
    public static final String IMAGE_FILEDIR = "TGImage";
    public static final String VIDEO_FILEDIR = "TGVideo";
    public static final String VIDEO_RECORD_FILEDIR = "TGVideo_record";
    public static final String HEAD_FILEDIR = "head";
    /**
     * ROOT_PATH is declared further down but is a constant expression, so this qualified forward
     * reference is inlined and VIDEO_PATH and IMAGE_PATH equal "/WorkShop/", not null.
     */
    public static final String VIDEO_PATH = Constants.ROOT_PATH;
    public static final String IMAGE_PATH = Constants.ROOT_PATH;
    public static final String IMAGE_BMP_SUFFIX = ".bmp";
    public static final String IMAGE_JPG_SUFFIX = ".jpg";
    public static final String ROOT_PATH = "/WorkShop/";
    public static final String VIDEO_SUFFIX = ".mp4";
    /**
     * IMAGE_SUFFIX is the same string as IMAGE_BMP_SUFFIX; JPEG files use IMAGE_JPG_SUFFIX
     * instead.
     */
    public static final String IMAGE_SUFFIX = ".bmp";
    public static final String AUDIO_SUFFIX = ".aac";
    public static final String H264_SUFFIX = ".h264";
    public static final String CACHE_FILEDIR = "cache";
    /**
     * Intent extra key that CommandReceiver sets to true when it opens the login screen.
     */
    public static final String MSG_LOGIN_IN_OTHER_PLACE = "account_login_in_other_place";
    public static final String WSIP = "openapi.vendor.example";

    /**
     * Play modes with the numeric codes they map to; getType returns the number given to each
     * constant.
     */
    public enum PlayType{
        REALPLAY(0),
        VODPLAY(1),
        CLOUDPLAY(2),
        DEMOPLAY(3);

        private int type;

        PlayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
    /**
     * Keys for values passed between screens as intent extras.
     */
    public static final String INTENT_EXTRA_KEY_OID ="organize_id";
    public static final String INTENT_EXTRA_KEY_NID = "node_id";
    public static final String INTENT_EXTRA_KEY_NAME ="name";
    public static final String INTENT_EXTRA_KEY_TIME ="time";
    public static final String INTENT_EXTRA_KEY_CID ="channel_id";
    public static final String INTENT_EXTRA_KEY_FID = "file_id";
    public static final String INTENT_EXTRA_KEY_DEVICEINFO ="device_info";
    public static final String SAVE_PIC_FOLDER = "/vendor/TGScreenshot";
    public static final String SAVE_VIDEO_FOLDER ="/vendor/TGRecord";

    public static final String UPDATE_VERSION_URL = "http://www.vendor.example/software/app.apk";
    /**
     * Android's standard connectivity-change broadcast action.
     */
    public static final String NetChangeNotice = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String OBLIQUE = "/";

    /**
     * Key names under which login host and port values are stored or passed; they are not
     * addresses themselves.
     */
    public static final String LOGIN_IP_ADDR = "login_ip_addr";
    public static final String LOGIN_WEB_IP_ADDR = "login_web_ip_addr";
    public static final String LOGIN_PORT = "login_port";
    public static final String OTHER_LOGIN_IP_ADDR = "other_login_ip_addr";
    public static final String OTHER_LOGIN_PORT = "other_login_port";

    public static final String CASULLYSEE_USERNAME = "USERNAME_PLACEHOLDER";
    public static final String CASULLYSEE_PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * Marker strings used to join and split fields packed into one string, so field text must not
     * contain them.
     */
    public static final String PLATE_NO_SPLIT = "#model#";
    public static final String PROBLEM_SPLIT = "#money#";
    public static final String PROBLEM_RESULT_SPLIT = "#result#";

    public static final int ISNEEDSMOOTH = 1;

    /**
     * Meeting and live-stream message codes, spaced apart from the 0x3010 video-list request.
     */
    public static final  int PROTOCOL_START_MEETING_REQ = 0x3001;
    public static final  int PROTOCOL_START_MEETING_RESP = 0x3002;
    public static final  int PROTOCOL_STOP_MEETING_REQ = 0x3003;
    public static final  int MSG_CS_ES_STOP_LIVE = 0x201F;
    public static final  int MSG_CS_ES_START_REALVOD = 0x2020;


    /**
     * Language codes numbered 1 to 3.
     */
    public static final  int CHINESE = 1;
    public static final  int ENGLISH = 2;
    public static final  int SPANISH = 3;
}
