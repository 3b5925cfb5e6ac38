/*
 * Keeps the news channel tabs split into a shown list and an optional list. Both are built from
 * the last server channel list saved in preferences, fall back to resource arrays, and are then
 * adjusted by the per-channel user operations stored through UserChannelOperator. The three static
 * lists are shared state: each getter that calls refreshAllList clears and rebuilds them, so list
 * objects already handed out change for their holders. Network requests, either throttled to
 * twelve hours or forced, save the response and merge its update and ext flags into two stored
 * maps that drive the red-dot and new-channel hints. Each request, and any location change, then
 * rewrites the local city channel.
 */
package com.qihoo360.newssdk.control.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.pref.NewsSdkStatus;
import com.qihoo360.newssdk.pref.UserChannelOperator;
import com.qihoo360.newssdk.protocol.ChannelRequestManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.model.local.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NewsChannelManager {

    private static final String TAG = "NewsChannelManager";
    /**
     * Read once when the class loads, so a later change to the SDK debug setting does not turn
     * this logging on or off.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Every channel parsed from the stored server list, whatever its status, as of the last
     * refreshAllList call.
     */
    private static final List<NewsChannelInfo> mWebChannelInfos = new ArrayList<NewsChannelInfo>();
    /**
     * Tabs to show, in display order after combineWebAndUser sorts them by user position.
     */
    private static final List<NewsChannelInfo> mShowChannelInfos = new ArrayList<NewsChannelInfo>();
    /**
     * Channels the user can add: server channels with status hide, plus shown ones the user
     * removed.
     */
    private static final List<NewsChannelInfo> mOptionalChannelInfos = new ArrayList<NewsChannelInfo>();
    
    /**
     * Only asks the server for channels when the last successful check is more than twelve hours
     * old; the context argument is not used.
     */
    public static void init(Context context) {
        queryNetworkWithTimeCheck();
    }
    
    public static void uninit(Context context) {
    }
    
    public static void handleScreenOn() {
        queryNetworkWithTimeCheck();
    }

    /**
     * Rebuilds all three lists before returning, and returns the shared static list itself, so the
     * next refresh clears and refills the same object the caller holds.
     */
    public static List<NewsChannelInfo> getShowChannelInfoList(Context context){
        refreshAllList(context);

        if (DEBUG) {
            Iterator<NewsChannelInfo> iterator = mShowChannelInfos.iterator();
            while (iterator.hasNext()) {
                NewsChannelInfo channelInfo = iterator.next();
                Log.d(TAG, "show ChannelInfo:"+channelInfo.mTemplateChannel.name + " status:"+channelInfo.mUserState + " position:"+channelInfo.mPosition);
            }
        }

        return mShowChannelInfos;
    }
    
    /**
     * Also rebuilds all lists first; the returned object is the shared optional list and changes
     * on the next refresh.
     */
    public static List<NewsChannelInfo> getOptionalChannelInfoList(Context context){
        refreshAllList(context);

        if (DEBUG) {
            Iterator<NewsChannelInfo> iterator = mOptionalChannelInfos.iterator();
            while (iterator.hasNext()) {
                NewsChannelInfo channelInfo = iterator.next();
                Log.d(TAG, "optional ChannelInfo:"+channelInfo.mTemplateChannel.name + " status:"+channelInfo.mUserState + " position:"+channelInfo.mPosition);
            }
        }

        return mOptionalChannelInfos;
    }

    /**
     * Goes through getShowChannelInfoList, so it triggers a full rebuild, but it copies the
     * channels into a new list that later refreshes do not touch.
     */
    public static List<TemplateChannel> getShowChannelList(Context context){
        List<NewsChannelInfo> channelInfoList = getShowChannelInfoList(context);
        List<TemplateChannel> channelList = new ArrayList<TemplateChannel>();
        for (NewsChannelInfo channelInfo : channelInfoList) {
            channelList.add(channelInfo.mTemplateChannel);
        }
        return channelList;
    }
    
    /**
     * Reads the optional list as the last refresh left it, without rebuilding it first.
     */
    public static List<TemplateChannel> getOptionalChannelList(Context context){
        List<TemplateChannel> channelList = new ArrayList<TemplateChannel>();
        for (NewsChannelInfo channelInfo : mOptionalChannelInfos) {
            channelList.add(channelInfo.mTemplateChannel);
        }
        return channelList;
    }

    /**
     * Returns 0 when no user operations are stored, or when none has a position above 0; otherwise
     * the largest saved position, e.g. saved positions 3, 7 and 5 give 7.
     */
    public static int getMaxPosition(Context context) {
        List<NewsChannelInfo> userChannelInfos = getUserChannels(context);
        int maxPosition = 0;
        for (int i = 0; i < userChannelInfos.size(); i++) {
            if (userChannelInfos.get(i).mPosition > maxPosition) {
                maxPosition = userChannelInfos.get(i).mPosition;
            }
        }
        return maxPosition;
    }

    /**
     * Stores the channel's JSON under its channel id, so a later save for the same id takes that
     * slot.
     */
    public static void saveUserChannels(Context context, NewsChannelInfo channelInfo) {
        if (DEBUG) Log.d(TAG, "saveUser op channelInfo:"+channelInfo.mTemplateChannel.name + " status:"+channelInfo.mUserState + " position:"+channelInfo.mPosition);
        UserChannelOperator.setUserChannelOperator(context, channelInfo.mTemplateChannel.channelId, channelInfo.toJsonObj().toString());
    }
    
    /**
     * Searches the show list as built by the last refresh, without rebuilding it, so it returns
     * false until one of the refreshing getters has run.
     */
    public static boolean canJump2Channel(String channelId) {
        if (TextUtils.isEmpty(channelId)) return false;

        if (mShowChannelInfos != null) {
            for (int i = 0; i < mShowChannelInfos.size(); i++) {
                NewsChannelInfo channelInfo = mShowChannelInfos.get(i);
                if (channelInfo != null && channelInfo.mTemplateChannel != null && channelId.equals(channelInfo.mTemplateChannel.channelId)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Clears first, so each call starts from stored data rather than from the previous result, and
     * any user move from an earlier call is applied again from the saved operations.
     */
    private static void refreshAllList(Context context) {
        mWebChannelInfos.clear();
        mShowChannelInfos.clear();
        mOptionalChannelInfos.clear();

        List<NewsChannelInfo> showInfos = NewsChannelInfo.createList(getWebChannels());
        if (showInfos != null && showInfos.size() > 0) {
            for (NewsChannelInfo channelInfo : showInfos) {
                // Only the exact statuses show and hide are sorted into a list; a channel with any
                // other status appears in neither list but is still kept in mWebChannelInfos.
                if ("show".equals(channelInfo.mTemplateChannel.status)) {
                    mShowChannelInfos.add(channelInfo);
                } else if ("hide".equals(channelInfo.mTemplateChannel.status)) {
                    mOptionalChannelInfos.add(channelInfo);
                }
            }
            mWebChannelInfos.addAll(showInfos);
        }

        // setpuServer返回为空时加载本地
        if (mShowChannelInfos.size() == 0) {
            // The local fallback replaces both lists, so server channels with status hide are
            // dropped whenever the server list has no shown channel.
            String[] typeName = context.getResources().getStringArray(R.array.news_type_name);
            String[] typeC = context.getResources().getStringArray(R.array.news_type_c);

            mShowChannelInfos.addAll(NewsChannelInfo.createList(typeName, typeC));

            mOptionalChannelInfos.clear();
            String[] optionalTypeName = context.getResources().getStringArray(R.array.news_type_name_optional);
            String[] optionalTypeC = context.getResources().getStringArray(R.array.news_type_c_optional);
            mOptionalChannelInfos.addAll(NewsChannelInfo.createList(optionalTypeName, optionalTypeC));
        }

        // User operations are applied after the fallback, so they also move and reorder the
        // resource-built channels.
        List<NewsChannelInfo> userInfos = getUserChannels(context);
        if (userInfos != null && userInfos.size()>0) {
            combineWebAndUser(userInfos);
        }
    }

    /**
     * Entries that NewsChannelInfo.create rejects with null are skipped; with nothing stored the
     * result is an empty list, never null.
     */
    private static List<NewsChannelInfo> getUserChannels(Context context) {
        List<NewsChannelInfo> userInfoList = new ArrayList<NewsChannelInfo>();
        List<String> userListStrs = UserChannelOperator.getAllUserChannelOperators(context);
        if (userListStrs != null && userListStrs.size()>0) {
            for (String userStr : userListStrs) {
                NewsChannelInfo channelInfo = NewsChannelInfo.create(userStr);
                if (channelInfo != null) {
                    userInfoList.add(channelInfo);
                }
            }
        }
        
        return userInfoList;
    }
    
    /**
     * For each saved operation, copies its position and state onto the channel with the same id;
     * state 2 moves a shown channel to the optional list and state 1 moves an optional channel to
     * the show list.
     */
    private static void combineWebAndUser(List<NewsChannelInfo> userInfosTemp) {
        for (int j = 0; j < userInfosTemp.size(); j++) {
            boolean ok = false;
            NewsChannelInfo channelInfoUser = userInfosTemp.get(j);
            NewsChannelInfo channelInfoShow = null;
            // Scans from the end so that removing the matched entry does not shift the indexes
            // still to be visited.
            for (int i = mShowChannelInfos.size() - 1; i >= 0; i--) {
                channelInfoShow = mShowChannelInfos.get(i);
                if (channelInfoShow.mTemplateChannel.channelId.equals(channelInfoUser.mTemplateChannel.channelId)) {
                    channelInfoShow.mPosition = channelInfoUser.mPosition;
                    channelInfoShow.mUserState = channelInfoUser.mUserState;
                    if (channelInfoUser.mUserState == 2) {
                        mShowChannelInfos.remove(channelInfoShow);
                        mOptionalChannelInfos.add(channelInfoShow);
                        
                        // A match with any state other than 2 leaves ok false, so the optional
                        // list is searched as well.
                        ok = true;
                        break;
                    }
                }
            }
            

            if (!ok) {
                NewsChannelInfo channelInfoOptional = null;
                for (int i = mOptionalChannelInfos.size() - 1; i >= 0; i--) {
                    channelInfoOptional = mOptionalChannelInfos.get(i);
                    if (channelInfoOptional.mTemplateChannel.channelId.equals(channelInfoUser.mTemplateChannel.channelId)) {
                        channelInfoOptional.mPosition = channelInfoUser.mPosition;
                        channelInfoOptional.mUserState = channelInfoUser.mUserState;
                        if (channelInfoUser.mUserState == 1) {
                            mOptionalChannelInfos.remove(channelInfoOptional);
                            mShowChannelInfos.add(channelInfoOptional);
                            break;
                        }
                    }
                }
            }
        }

        // Exchange sort by ascending mPosition, in which a later entry with position 0 is never
        // moved ahead. For example, positions [3, 0, 1] compare 3 with 0 and skip, then 3 with 1
        // and swap, giving [1, 0, 3].
        for (int i = 0; i < mShowChannelInfos.size()-1; i++) {
            for (int j = i+1; j < mShowChannelInfos.size(); j++) {
                if ((mShowChannelInfos.get(i).mPosition > mShowChannelInfos.get(j).mPosition) && mShowChannelInfos.get(j).mPosition != 0) {
                    // The remove-add-remove-add sequence swaps the entries at i and j. Tracing
                    // [A,B,C,D] with i=0 and j=2 gives [B,C,D], then [B,C,A,D], then removes C
                    // from index 1 and inserts it at 0, giving [C,B,A,D].
                    NewsChannelInfo tmpInfo = mShowChannelInfos.remove(i);

                    //A < B  C 从小到大排列，移动
                    mShowChannelInfos.add(j, tmpInfo);
                    NewsChannelInfo tmpInfo1 = mShowChannelInfos.remove(j - 1);
                    mShowChannelInfos.add(i, tmpInfo1);
                }
            }
        }
    }

    /**
     * An empty response leaves the stored list untouched, as does a list that listToJson cannot
     * turn into an object.
     */
    private static void saveWebChannels(List<TemplateChannel> channelList) {
        if (channelList.size() > 0) {
            JSONObject saveJson = TemplateChannel.listToJson(channelList);
            if (saveJson != null) {
                NewsSdkStatus.setLastQueredChannels(NewsSDK.getContext(), saveJson.toString());
            }
        }
    }

    /**
     * Merges the response into the stored map of channels flagged for a red dot, keyed by channel
     * id.
     */
    private static void saveUpdateChannel(List<TemplateChannel> channelList) {
        if (channelList == null || channelList.size() == 0) {
            return;
        }

        String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext());
        HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
        if (hashMap == null) hashMap = new HashMap<String, TemplateChannel>();
        
        for (int i = 0; i < channelList.size(); i++) {
            TemplateChannel channelInfo = channelList.get(i);
            // A new id with update 1 is added and turns on the add-button red dot; an id already
            // stored keeps its old entry, including an update already cleared by
            // channelRedDotClicked.
            if (channelInfo != null && "1".equals(channelInfo.update)) {
                if (!hashMap.containsKey(channelInfo.channelId)) {
                    hashMap.put(channelInfo.channelId, channelInfo);
                    NewsSdkStatus.setShowAddRedDot(NewsSDK.getContext(), true);
                }
            }else if (channelInfo != null && (TextUtils.isEmpty(channelInfo.update) || "0".equals(channelInfo.update))) {
                if (!TextUtils.isEmpty(channelInfo.channelId) && hashMap.containsKey(channelInfo.channelId)) {
                    TemplateChannel oldChannelInfo = hashMap.get(channelInfo.channelId);
                    if (oldChannelInfo != null && TextUtils.isEmpty(oldChannelInfo.update)) {
                        hashMap.remove(oldChannelInfo.channelId);
                    }
                }
            }
        }

        // Writes the merged map back whenever hashMapToJson yields an object, including when the
        // map is empty.
        if (hashMap.size() >= 0) {
            JSONObject saveJson = TemplateChannel.hashMapToJson(hashMap);
            if (saveJson != null) {
                if (DEBUG) Log.d(TAG, "save update channel="+saveJson);
                NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), saveJson.toString());
            }
        }
    }

    /**
     * Same merge as saveUpdateChannel, applied to the ext flag and the stored ext map, and it sets
     * the new-channel guide flag instead of the red dot.
     */
    private static void saveExtChannel(List<TemplateChannel> channelList) {
        if (channelList == null || channelList.size() == 0) {
            return;
        }

        String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsExt(NewsSDK.getContext());
        HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
        if (hashMap == null) hashMap = new HashMap<String, TemplateChannel>();

        for (int i = 0; i < channelList.size(); i++) {
            TemplateChannel channelInfo = channelList.get(i);
            // A new id with ext 1 is added and turns on the new-channel guide; an id already
            // stored keeps its old entry.
            if (channelInfo != null && "1".equals(channelInfo.ext)) {
                if (!hashMap.containsKey(channelInfo.channelId)) {
                    hashMap.put(channelInfo.channelId, channelInfo);
                    NewsSdkStatus.setShowAddNewChannelGuide(NewsSDK.getContext(), true);
                }
            }else if (channelInfo != null && (TextUtils.isEmpty(channelInfo.ext) || "0".equals(channelInfo.ext))) {
                if (!TextUtils.isEmpty(channelInfo.channelId) && hashMap.containsKey(channelInfo.channelId)) {
                    TemplateChannel oldChannelInfo = hashMap.get(channelInfo.channelId);
                    // An entry is dropped only when the server sends an empty or 0 ext and the
                    // stored ext is empty.
                    if (oldChannelInfo != null && TextUtils.isEmpty(oldChannelInfo.ext)) {
                        hashMap.remove(oldChannelInfo.channelId);
                    }
                }
            }
        }

        if (hashMap.size() >= 0) {
            JSONObject saveJson = TemplateChannel.hashMapToJson(hashMap);
            if (saveJson != null) {
                if (DEBUG) Log.d(TAG, "save ext channel="+saveJson);
                NewsSdkStatus.setLastQueredChannelsExt(NewsSDK.getContext(), saveJson.toString());
            }
        }
    }
    
    /**
     * Gives an empty map rather than null when nothing usable is stored, so callers can look ids
     * up directly.
     */
    public static HashMap<String, TemplateChannel> getUpdateChannel() {
        String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext());
        HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
        if (hashMap == null) hashMap = new HashMap<String, TemplateChannel>();
        
        return hashMap;
    }
    
    /**
     * Gives an empty map rather than null when nothing usable is stored.
     */
    public static HashMap<String, TemplateChannel> getExtChannel() {
        String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsExt(NewsSDK.getContext());
        HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
        if (hashMap == null) hashMap = new HashMap<String, TemplateChannel>();
        
        return hashMap;
    }
    
    /**
     * Clears the update flag instead of removing the entry, so a later update of 1 from the server
     * is not taken as new, and a later empty or 0 update removes the entry.
     */
    public static void channelRedDotClicked(TemplateChannel channelInfo) {
        if (!TextUtils.isEmpty(channelInfo.channelId)) {
            String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext());
            HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
            // Nothing is written when no map can be parsed from storage; when the id is not
            // present, the parsed map is written back unchanged.
            if (hashMap != null) {
                TemplateChannel tmpChannelInfo = hashMap.get(channelInfo.channelId);
                if (tmpChannelInfo != null) {
                    tmpChannelInfo.update = "";
                }
                NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), TemplateChannel.hashMapToString(hashMap));
            }
        }
    }

    /**
     * Moves the first saved user operation whose channel id starts with local over to the city's
     * code and name, so the user's position and state follow the city.
     */
    private static void updateLocalUserOperateChannel(CityModel cityModel) {
        List<NewsChannelInfo> userInfosTemp = getUserChannels(NewsSDK.getContext());
        if (userInfosTemp == null || cityModel == null || TextUtils.isEmpty(cityModel.cityCode) || TextUtils.isEmpty(cityModel.name)) {
            return;
        }

        for (int i = 0; i < userInfosTemp.size(); i++) {
            NewsChannelInfo channelInfoUser = userInfosTemp.get(i);
            if (channelInfoUser.mTemplateChannel != null
                    && !TextUtils.isEmpty(channelInfoUser.mTemplateChannel.channelId)
                    && channelInfoUser.mTemplateChannel.channelId.startsWith("local")) {
                // The preference key is renamed before the in-memory copy changes, because
                // updateUserKey is given the old c. saveUserChannels then writes under
                // cityModel.cityCode, which is the new key.
                UserChannelOperator.updateUserKey(NewsSDK.getContext(), channelInfoUser.mTemplateChannel.channelId, cityModel.cityCode);
                channelInfoUser.mTemplateChannel.channelId = cityModel.cityCode;
                channelInfoUser.mTemplateChannel.name = cityModel.name;
                saveUserChannels(NewsSDK.getContext(), channelInfoUser);
                break;
            }
        }
    }
    
    /**
     * Rewrites the first stored server channel whose id starts with local and whose name is not
     * empty, then saves the whole list again.
     */
    private static void updateLocalChannel(CityModel cityModel) {
        // A city with an empty c or name leaves the stored server list unchanged.
        // updateLocalUserOperateChannel applies the same check.
        if (cityModel == null || TextUtils.isEmpty(cityModel.cityCode) || TextUtils.isEmpty(cityModel.name)) {
            return;
        }
        
        List<TemplateChannel> channels = getWebChannels();
        if (channels == null || channels.size() <= 0) {
            return;
        }
        
        for (TemplateChannel channel : channels) {
            if (channel != null && !TextUtils.isEmpty(channel.name) && !TextUtils.isEmpty(channel.channelId) && channel.channelId.startsWith("local")) {
                channel.channelId = cityModel.cityCode;
                channel.name = cityModel.name;
                break;
            }
        }
        
        // The list is written back even when no local channel matched.
        JSONObject jsonObject = TemplateChannel.listToJson(channels);
        if (jsonObject != null) {
            NewsSdkStatus.setLastQueredChannels(NewsSDK.getContext(), jsonObject.toString());
            if (DEBUG) Log.d(TAG, "local channel="+jsonObject.toString());
        }
    }
    
    /**
     * The stored server list is rewritten before the user operations, and the next refreshAllList
     * matches the two by the new city code.
     */
    public static void locationChange(CityModel cityModel) {
        updateLocalChannel(cityModel);
        updateLocalUserOperateChannel(cityModel);
    }
    
    /**
     * Marks a channel as updated, creating an entry that holds only the id and flag if it is
     * absent. Unlike saveUpdateChannel, an existing entry is switched back to 1.
     */
    public static void addChannelToUpdate(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        String oldUpdateJsonStr = NewsSdkStatus.getLastQueredChannelsUpdate(NewsSDK.getContext());
        HashMap<String, TemplateChannel> hashMap = TemplateChannel.jsonToHashMap(oldUpdateJsonStr);
        if (hashMap != null) {
            TemplateChannel tmpChannelInfo = hashMap.get(channelId);
            if (tmpChannelInfo != null) {
                tmpChannelInfo.update = "1";
            }else {
                tmpChannelInfo = new TemplateChannel();
                tmpChannelInfo.channelId = channelId;
                tmpChannelInfo.update = "1";
                hashMap.put(channelId, tmpChannelInfo);
            }
        }else {
            hashMap = new HashMap<String, TemplateChannel>();
            TemplateChannel tmpChannelInfo = new TemplateChannel();
            tmpChannelInfo.channelId = channelId;
            tmpChannelInfo.update = "1";
            hashMap.put(channelId, tmpChannelInfo);
        }

        // Every id except imedia also turns on the add-button red dot.
        if (!"imedia".equals(channelId)) {
            NewsSdkStatus.setShowAddRedDot(NewsSDK.getContext(), true);
        }
        NewsSdkStatus.setLastQueredChannelsUpdate(NewsSDK.getContext(), TemplateChannel.hashMapToString(hashMap));
    }

    /**
     * Returns null when nothing is stored, which refreshAllList treats as having no server
     * channels.
     */
    private static List<TemplateChannel> getWebChannels() {
        List<TemplateChannel> webChannelsList = null;
        String saveStr = NewsSdkStatus.getLastQueredChannels(NewsSDK.getContext());
        if (!TextUtils.isEmpty(saveStr)) {
            webChannelsList = TemplateChannel.jsonToList(saveStr);
        }

        return webChannelsList;
    }
    
    /**
     * Requests only when more than 12 * 60 * 60 * 1000 = 43,200,000 ms lie between now and the
     * last check, in either direction. For example, 13 hours gives 46,800,000 ms and a request is
     * made.
     */
    private static void queryNetworkWithTimeCheck() {
        final long now = System.currentTimeMillis();
        long delta = Math.abs(now - NewsSdkStatus.getLastCheckChannelsTime(NewsSDK.getContext()));
        if (delta > 12 * 60 * 60 * 1000) {
            ChannelRequestManager.requestChannel(NewsSDK.getContext(), new ChannelRequestManager.Listener() {
                @Override
                public void onResponse(List<TemplateChannel> responseChannelList) {
                    // An empty or null response ends here without saving the check time, so the
                    // next init or screen-on call asks again.
                    if (responseChannelList == null || responseChannelList.size() <= 0) return;
                    saveWebChannels(responseChannelList);
                    saveUpdateChannel(responseChannelList);
                    saveExtChannel(responseChannelList);

                    // The city the user picked takes precedence; the displayed city is used only
                    // when none is picked.
                    CityModel cityModel = LocalPrefHelper.getSelectCity(NewsSDK.getContext());
                    if (cityModel == null) {
                        cityModel = LocalPrefHelper.getShowCity(NewsSDK.getContext());
                    }
                    locationChange(cityModel);
                    
                    // Stores the time taken before the request, not the time of the response, as
                    // the start of the next twelve-hour window.
                    NewsSdkStatus.setLastCheckChannelsTime(NewsSDK.getContext(), now);
                }
            });
        }
    }
    
    /**
     * Same handling as the throttled request, but it always asks the server and does not record
     * the check time.
     */
    public static void queryNetwork() {
        ChannelRequestManager.requestChannel(NewsSDK.getContext(), new ChannelRequestManager.Listener() {
            @Override
            public void onResponse(List<TemplateChannel> responseChannelList) {
                if (responseChannelList == null || responseChannelList.size() <= 0) return;
                saveWebChannels(responseChannelList);
                saveUpdateChannel(responseChannelList);
                saveExtChannel(responseChannelList);

                CityModel cityModel = LocalPrefHelper.getSelectCity(NewsSDK.getContext());
                if (cityModel == null) {
                    cityModel = LocalPrefHelper.getShowCity(NewsSDK.getContext());
                }
                locationChange(cityModel);
            }
        });
    }

}
