/*
 * Holds the keys under which a login is stored in Bank's preferences, the full URL of each backend
 * call, and two row models that list screens fill from backend JSON and read back through getters.
 * Home covers three kinds of row through its type field, which is set by whichever add method ran
 * last, while Channels holds one channel. Neither model checks its input; each add method stores
 * what it is given.
 */
package dev.velsalio.mdptv;

/**
 * Preference keys, the backend's endpoints and the row models of the home and channel lists.
 * The endpoints point at the backend on this machine.
 */
public class Constant {
    public static final String VERSION = "1.0";
    public static final String ABLY_KEY = "mdptv-local";

    /**
     * The PREF_ keys name the preference entries of a login: AppTest.signIn writes all six after a
     * TV login, and tests read PREF_SESSION, PREF_USERHASH and PREF_USERID back to see whether a
     * login is stored or cleared.
     */
    public static final String PREF_USERID = "user_id";
    public static final String PREF_SESSION = "session_token";
    public static final String PREF_USERNAME = "user_name";
    public static final String PREF_USEREMAIL = "user_email";
    public static final String PREF_USERHASH = "user_hash";
    public static final String PREF_STOPVIEW = "stop_timer";

    /**
     * Each endpoint below is API with a path appended, so changing the base moves all of them
     * together; API ends in a slash so the paths need none. For example, API_GET_HOME is API
     * followed by "get_home", and AppTest.post builds its URLs the same way.
     */
    public static final String API = "http://localhost:8090/api/";
    public static final String API_GET_SECRET_CODE = API + "get_secret_code";
    public static final String API_TV_LOGIN = API + "tv_login";
    public static final String API_CHECK_SESSION = API + "check_session";
    public static final String API_UNPAIR_TV_LOGIN = API + "unpair_tv_login";
    public static final String API_CHECK_SUBSCRIPTION_V3 = API + "check_subscription_v3";
    public static final String API_CHECK_VERSION = API + "check_version";
    public static final String API_GET_HOME = API + "get_home";
    public static final String API_GET_CHANNELS = API + "get_channels";
    /**
     * Unlike the others this is a prefix: a thumbnail's file name is appended to it, as
     * MainActivityTest expects for the first channel's image, API_GET_CHANNEL_THUMB followed by
     * "stream01chan1_1.jpg".
     */
    public static final String API_GET_CHANNEL_THUMB = API + "thumbs/";
    public static final String SUBMIT_WATCH_SESSION = API + "submit_watch_session";

    /**
     * One row of the home lists: a category header (type 1), a sport header (type 2) or a match
     * (type 3). A missing stream is the text "null".
     */
    public static class Home {
        /**
         * type stays 0 until an add method runs, so a fresh row matches none of the three kinds.
         */
        private int type;
        private String name, catName, session, title, dateTime, countDown, streamSd, streamHd, gameIcon, liveIcon;

        /**
         * Sets only type and name, so calling this on a row that held a match leaves the match
         * fields in place; readers should check getType before using them.
         */
        public void addCategory(String name) {
            type = 1;
            this.name = name;
        }

        public void addSports(String name) {
            type = 2;
            this.name = name;
        }

        /**
         * Passes every argument except broadcastId on to the overload below, so both forms build
         * the same row.
         */
        public void addMatch(int broadcastId, String session, String title, String dateTime, String venue, String countDown,
                             String streamSd, String streamHd, String gameIcon, String liveIcon, String catName) {
            addMatch(session, title, dateTime, venue, countDown, streamSd, streamHd, gameIcon, liveIcon, catName);
        }

        public void addMatch(String session, String title, String dateTime, String venue, String countDown,
                             String streamSd, String streamHd, String gameIcon, String liveIcon, String catName) {
            type = 3;
            // name mirrors title so a list can show any row through getName whatever its type;
            // FragmentsTest reads match rows such as "Reds v Blues" and header rows such as
            // "Football" the same way.
            name = title;
            this.session = session;
            this.title = title;
            this.dateTime = dateTime;
            this.countDown = countDown;
            this.streamSd = streamSd;
            this.streamHd = streamHd;
            this.gameIcon = gameIcon;
            this.liveIcon = liveIcon;
            this.catName = catName;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getCatName() {
            return catName;
        }

        public String getSession() {
            return session;
        }

        public String getTitle() {
            return title;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getCountDown() {
            return countDown;
        }

        public String getStreamSd() {
            return streamSd;
        }

        public String getStreamHd() {
            return streamHd;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public String getLiveIcon() {
            return liveIcon;
        }
    }

    /**
     * One channel of the grid. A missing stream is the text "null".
     */
    public static class Channels {
        private String name, streamSd, streamHd, image;
        private boolean active;

        /**
         * Overwrites all five stored fields in one call, so an object reused for another channel
         * keeps nothing of the previous one.
         */
        public void addChannel(int id, String name, String streamSd, String streamHd, String image, boolean active) {
            this.name = name;
            this.streamSd = streamSd;
            this.streamHd = streamHd;
            this.image = image;
            this.active = active;
        }

        public String getName() {
            return name;
        }

        public String getStreamSd() {
            return streamSd;
        }

        public String getStreamHd() {
            return streamHd;
        }

        public String getImage() {
            return image;
        }

        /**
         * A fresh object reports false until addChannel runs.
         */
        public boolean isActive() {
            return active;
        }
    }
}
