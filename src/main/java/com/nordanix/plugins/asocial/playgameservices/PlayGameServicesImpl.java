/*
 * Connects a game to Google Play Games services on top of BaseGameImpl. Callers set the static
 * environment and callbacks, call Init to build the helper, then SignIn. On success the class
 * registers a request listener, queries gifts and wishes, and loads achievements and player stats,
 * reporting each result through the static PlayGameServicesCallbacks. Leaderboard, achievement and
 * request results arrive in asynchronous callbacks that fill the maps held here, and the count,
 * index and request-ID getters read those maps, so they return empty values or throw until the
 * matching load has finished. Cloud saves use one snapshot named after the package, opened and
 * written on AsyncTask background threads, with outcomes reported on the UI thread.
 */
package com.nordanix.plugins.asocial.playgameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;
import com.nordanix.plugins.asocial.Achievement;
import com.nordanix.plugins.asocial.basegameutils.BaseGameImpl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps its first initialised object in the static instance field. The leaderboard maps and the
 * achievement semaphore are created only in Init, so Init must run before any leaderboard load,
 * leaderboard getter or achievement load, or those calls hit null fields.
 */
public class PlayGameServicesImpl extends BaseGameImpl {
	
	final private Logger 			mLog = LoggerFactory.getLogger(PlayGameServicesImpl.class.getName());

	/**
	 * Request codes passed to startActivityForResult. onActivityResult has its own cases only for
	 * the inbox, gift and wish codes; results for RC_UNUSED, used by the achievements and
	 * leaderboards screens, fall through to the shared tail of that method.
	 */
	private static final int RC_UNUSED = 9002;
	private static final int RC_LOAD_GIFT_INBOX = 10002;
	private static final int RC_SEND_GIFT = 10003;
	private static final int RC_SEND_WISH = 10004;

	/**
	 * Maps a leaderboard's resolved service ID (the string resource value) back to the resource
	 * name the caller used, so the scores callback, which only sees the service ID, can report the
	 * caller's name. Filled by LoadTopScores and PlayerCenteredScores.
	 */
	private HashMap<String, String> mRequestedLeaderboardIDs;
	/**
	 * Rows from the last scores result for each service leaderboard ID; each new result for that
	 * ID clears and refills its list.
	 */
	private HashMap<String, ArrayList<RetrievedLeaderboard>> mLeaderBoardsMap;
	/**
	 * Set by viewGiftingInbox and cleared by the next activity result that does not return early,
	 * which then re-queries requests.
	 */
	private static boolean				mGiftingInboxOpened = false;  			
	/**
	 * Gifts from the latest requests query plus those pushed to mRequestListener since, keyed by
	 * request ID; each query result rebuilds it.
	 */
	HashMap<String, GameRequest> 		mGiftsFromInbox = new HashMap<String, GameRequest>();
	/**
	 * Requests the player accepted in the inbox or that came with sign-in, keyed by request ID.
	 * Null until updatePendingAcceptedRequest gets its first non-null list, so the per-ID getters
	 * throw before that, while getPendingAcceptedRequestIds returns an empty array.
	 */
	HashMap<String, GameRequest> 		mPendingAcceptedRequest;
	/**
	 * Same role as mGiftsFromInbox, for requests of type TYPE_WISH.
	 */
	HashMap<String, GameRequest> 		mWishesFromInbox = new HashMap<String, GameRequest>();
	
	/**
	 * Static, so every instance shares them; setPlatformEnvironmentAndCallbacks must run before
	 * Init, which reads the current activity from the environment, and before any result arrives,
	 * since every callback reports through mCallbacksHandler.
	 */
	protected static PlayGameServicesCallbacks mCallbacksHandler;
	protected static ASocialPlatformEnvironment mPlatformEnvironment;
	//progress dialog
	private static ProgressDialog progressDialog = null;
	
	/**
	 * Non-null after the first Init; Init checks it so that later calls do nothing.
	 */
	private static PlayGameServicesImpl instance = null;
	/**
	 * Bytes from the last successful snapshot read, returned by GetcloudSave; null until a load
	 * reads data, and left unchanged by a failed read.
	 */
	private byte[] 		mSaveGameData;
	/**
	 * Snapshot name, the package name plus "_save", set in Init; loads and writes both use it, so
	 * the app has a single save slot.
	 */
	String 				mCurrentSaveName;
	/**
	 * Set when an activity returns RESULT_RECONNECT_REQUIRED; makes the next SignIn reconnect the
	 * client instead of starting a user-initiated sign-in.
	 */
	private boolean 	mRequiredReconnect = false;
    
    /**
     * Reset to false on each successful sign-in.
     */
    public boolean hasDisplayedWarning = false;
    
	/**
	 Sets the platform environment and the callbacks handler.
	 */
	public static void setPlatformEnvironmentAndCallbacks(ASocialPlatformEnvironment platformEnvironment, PlayGameServicesCallbacks callbacks){
		
		mPlatformEnvironment = platformEnvironment;
		mCallbacksHandler = callbacks;
	}
	
	/**
	 * Initialization of PlayGameService
	 * 
	 * @param clientsToUse
	 *            Type of clients required like ALL, Quest etc...
	 * 
	 */
	public void Init(int clientsToUse) {

		mLog.trace("Init({})",clientsToUse);
		// Only the first call sets anything up; instance is assigned inside this block, so
		// repeated calls keep the first maps, semaphore and dialog.
		if (instance == null)
		{
			mCurrentSaveName = mPlatformEnvironment.getCurrentActivity().getPackageName() + "_save";
      
			//keep the screen on
			mPlatformEnvironment.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
			//init progress dialog
			progressDialog = new ProgressDialog(mPlatformEnvironment.getCurrentActivity());
      progressDialog.setMessage("Please Wait...");
      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			instance = this;
			mRequestedLeaderboardIDs = new HashMap<String, String>();
			mLeaderBoardsMap = new HashMap<String, ArrayList<RetrievedLeaderboard>>();
			// One permit, so at most one achievements load is in flight: LoadAchievements takes it
			// and onAchievementsLoadedCallback gives it back.
			mLoadAchievementsSemaphore = new Semaphore(1);
			// Hands the clients mask, the current activity and ASocial.DEBUG to BaseGameImpl; the
			// maps and semaphore above are in place before this call.
			super.onCreate(clientsToUse, mPlatformEnvironment.getCurrentActivity(), ASocial.DEBUG);

			
		}
	}
	
	/**
	 * Loading top scores 
	 * 
	 * @param leaderboardId
	 *            leaderboard string id in resource text
	 * @param span
	 *            time span
	 * @param leaderboardCollection
	 *            collection of players leaderboard
	 * @param maxResults
	 *            Numbers of max results for particular query
	 * 
	 */
	public void LoadTopScores(String leaderboardid, int span, int leaderboardCollection, int maxResults) {

		mLog.trace("LoadTopScores({}, {}, {}, {})",leaderboardid,span,leaderboardCollection,maxResults);
		// Records resolved ID to caller name before the request starts, so the shared scores
		// callback can map lb.getLeaderboardId() back. For example, a resource named "best" whose
		// value is X stores X to "best". An unknown name resolves to the empty string and is
		// stored under that key.
		mRequestedLeaderboardIDs.put(GetResourceIDFromStringID(leaderboardid), leaderboardid);
		String resourceId = GetResourceIDFromStringID(leaderboardid);
		// The final true is forceReload, asking the service for fresh data rather than a cached
		// copy; the result lands in onLeaderboardScoresLoadedCallBack.
		Games.Leaderboards.loadTopScores(mHelper.getApiClient(), resourceId, span, leaderboardCollection, maxResults, true).setResultCallback(onLeaderboardScoresLoadedCallBack);
	}
	
	/**
	 * Loading player center scores 
	 * 
	 * @param leaderboardId
	 *            leaderboard string id in resource text
	 * @param span
	 *            time span
	 * @param leaderboardCollection
	 *            collection of players leaderboard
	 * @param maxResults
	 *            Numbers of max results for particular query
	 * 
	 */
	public void PlayerCenteredScores(String leaderboardid, int span, int leaderboardCollection, int maxResults) {

		mLog.trace("PlayerCenteredScores({}, {}, {}, {})",leaderboardid,span,leaderboardCollection,maxResults);
		mRequestedLeaderboardIDs.put(GetResourceIDFromStringID(leaderboardid), leaderboardid);
		String resourceId = GetResourceIDFromStringID(leaderboardid);
		// Same flow as LoadTopScores, but the rows returned are the window around the current
		// player's own rank.
		Games.Leaderboards.loadPlayerCenteredScores(mHelper.getApiClient(), resourceId, span, leaderboardCollection, maxResults, true).setResultCallback(onLeaderboardScoresLoadedCallBack);
	}
	
	public void LoadPlayerLeaderboardScore(final String leaderboardId, int span, int leaderboardCollection) {

		mLog.trace("LoadPlayerLeaderboardScore({}, {}, {})",leaderboardId,span,leaderboardCollection);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mHelper.getApiClient(), GetResourceIDFromStringID(leaderboardId), span, leaderboardCollection).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
				// A score of 0 is reported when the result is null, the status is not STATUS_OK,
				// or the player has no score, so 0 also stands for "no entry". The callback gets
				// the caller's resource name, not the resolved ID.
				long score = 0;
				if (loadPlayerScoreResult != null && loadPlayerScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && loadPlayerScoreResult.getScore() != null) {
					score = loadPlayerScoreResult.getScore().getRawScore();
				}
				mCallbacksHandler.onPlayerLeaderboardScoreRetrieved(leaderboardId, score);
			}
		});
	}

	/**
	 * Get number of leader boards present for each score card
	 * @param leaderboardID
	 * 			Leaderboard string id
	 * 
	 */
	public int GetCountForRetrievedLeaderboards(String leaderboardID)
	{
		mLog.trace("GetCountForRetrievedLeaderboards({})",leaderboardID);
		int returnnum = 0;
		// Reads the rows stored by the last scores result; 0 if none has arrived yet or the name
		// does not resolve.
		String resourceId = GetResourceIDFromStringID(leaderboardID);

		ArrayList<RetrievedLeaderboard> list = mLeaderBoardsMap.get(resourceId);
		if (list != null)
		{
			returnnum = list.size();
		}
		return returnnum;
	}

	/**
	 * Get particular LeaderBoard details
	 * @param leaderboardID
	 * 			LeaderBoard ID
	 * @param index
	 * 			Index of Leaderboard
	 * 
	 */
	public String GetLeaderboardInfoForIndex(String leaderboardID, int index)
	{
		mLog.trace("GetLeaderboardInfoForIndex({}, {})",leaderboardID,index);
		String returnstring = "";
		String resourceId = GetResourceIDFromStringID(leaderboardID);

		ArrayList<RetrievedLeaderboard> list = mLeaderBoardsMap.get(resourceId);
		// index must lie in 0 to count-1 as given by GetCountForRetrievedLeaderboards, or list.get
		// throws. The result is seven fields joined by '|', in the order written below; an empty
		// string means no result has been stored for this leaderboard.
		if (list!=null)
		{

			RetrievedLeaderboard thisleaderboard = list.get(index);
			returnstring = thisleaderboard.leaderboardId + "|";
			returnstring += thisleaderboard.leaderboardDisplayName + "|";
			returnstring += thisleaderboard.leaderboardSortOrder + "|";
			returnstring += thisleaderboard.leaderboardScore + "|";
			returnstring += thisleaderboard.leaderboardRank + "|";
			returnstring += thisleaderboard.playerDisplayName + "|";

			returnstring += thisleaderboard.playerId;
		}
		return returnstring;
	}

	/**
	 * Get the string id from resource text
	 * @param stringID
	 * 		string id for which resource is needed
	 * 
	 */
	public String GetResourceIDFromStringID(String stringID)
	{
		String returnstring = "";
		// Looks up a string resource by name in the app package; its value is the ID the service
		// expects. getIdentifier returns 0 for an unknown name, and then the empty string comes
		// back instead of null.
		int resourceid = mPlatformEnvironment.getCurrentActivity().getResources().getIdentifier(stringID, "string", mPlatformEnvironment.getCurrentActivity().getPackageName());

		if (resourceid == 0)
		{
			mLog.error("Unable to find resourceID for stringID = " + stringID + " Will not be updating this achievement at this point.");
			return returnstring;
		}
		returnstring = mPlatformEnvironment.getCurrentActivity().getApplicationContext().getString(resourceid);
		return returnstring;
	}

	/**
	 * Get resource text from given string id
	 * @param resName
	 * 		string id for which resource text is needed
	 * 
	 */
	public String GetResourceNameFromResourceTxt(String resName)
	{
		// Inverse of the mapping stored by the leaderboard loads; null for a service ID that was
		// never requested here.
		return mRequestedLeaderboardIDs.get(resName);
	}

	/**
	 * Get Current player display name
	 * 
	 */
	public String GetDisplayName() {
		mLog.trace("GetDisplayName()");
		return Games.Players.getCurrentPlayer(mHelper.getApiClient()).getDisplayName();
	}

	/**
	 * Get Current player id
	 * 
	 */
	public String GetCurrentPlayerID() {
		mLog.trace("GetCurrentPlayerID()");
		return Games.Players.getCurrentPlayerId(mHelper.getApiClient());
	}

	
	/**
	 * SignIn to playgameservice helper
	 */
	public void SignIn() {
		mLog.trace("SignIn()");
		
		// This path is taken only after onActivityResult saw RESULT_RECONNECT_REQUIRED and maxed
		// out the sign-in cancellations; those are reset before reconnecting, and the flag is
		// cleared so the next call goes back to beginUserInitiatedSignIn.
		if(mRequiredReconnect) {
			mLog.debug("PlayGameServicesImpl.SignIn() reconnecting...");
			super.resetSignInCancellations();
		    mHelper.reconnectClient();
		    mRequiredReconnect = false;
		}
		else {
			beginUserInitiatedSignIn();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		mLog.trace("onActivityResult({}, {}, {})", requestCode, responseCode, intent);
		
		boolean processingHandled = false;
		// A reconnect-required response from any screen disconnects the client, notifies the game,
		// flags the next SignIn to reconnect and maxes out sign-in cancellations; in that case the
		// base class does not see this result.
		if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
		    mHelper.getApiClient().disconnect();
		    mCallbacksHandler.onDisconnectedFromPGS();
		    mRequiredReconnect = true;
		    super.setSignInCancelledToMax();

		    processingHandled = true;
		}
		if(processingHandled == false) {
			super.onActivityResult(requestCode, responseCode, intent);
		}
		
	    // The request-code switch runs in both cases, after the base class has handled any other
	    // result.
	    switch (requestCode) {
	        case RC_LOAD_GIFT_INBOX:
	            if (responseCode == Activity.RESULT_OK && intent != null) {
	                // The inbox returns the requests the player accepted; they are merged into
	                // mPendingAcceptedRequest, and IDs already held there are kept as they were.
	                updatePendingAcceptedRequest(Games.Requests.getGameRequestsFromInboxResponse(intent));
	            } else {
	                mLog.debug("Failed to process inbox result: resultCode = " + responseCode + ", data = " + (intent == null ? "null" : "valid"));
	            }
	            break;
	        case RC_SEND_GIFT:	
	        	if (responseCode == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED) {
	    			Toast.makeText(mPlatformEnvironment.getCurrentActivity(), "FAILED TO SEND GIFT!", Toast.LENGTH_LONG).show();
	    		}
	        	// Send results return here, so mGiftingInboxOpened stays as it is and no re-query
	        	// runs; the user sees a toast only when the send failed.
	        	return;
	        case RC_SEND_WISH:
	        	if (responseCode == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED) {
	        		Toast.makeText(mPlatformEnvironment.getCurrentActivity(), "FAILED TO SEND REQUEST!", Toast.LENGTH_LONG).show();
	    		}
	    		return;
	    }
	    // Every other result, the inbox result included, re-queries requests once after the inbox
	    // was opened, so gifts and wishes accepted there drop out of the maps when the query
	    // returns.
	    if (mGiftingInboxOpened)
	    {
	    	mGiftingInboxOpened = false;
	    	
			queryRequest();
	    }
	}

	public void viewGiftingInbox()
	{
		mLog.trace("viewGiftingInbox()");
		mPlatformEnvironment.getCurrentActivity().startActivityForResult(Games.Requests.getInboxIntent(getApiClient()), RC_LOAD_GIFT_INBOX);
		// The flag is set after the activity starts; the re-query happens when its result comes
		// back through onActivityResult.
		mGiftingInboxOpened = true;
	}

	public void sendGiftingRequest(int type, String description, String iconFileName, String[] payload, int lifeTime)
	{
		mLog.trace("sendGiftingRequest({}, {}, {}, {}, {})",type,description,iconFileName,payload,lifeTime);
		Bitmap icon = null;
		try
		{
			// Resolves the drawable by name in the app package; any exception from the lookup or
			// the decode is rethrown as IllegalStateException.
			icon = BitmapFactory.decodeResource(mPlatformEnvironment.getCurrentActivity().getResources(), mPlatformEnvironment.getCurrentActivity().getResources().getIdentifier(iconFileName, "drawable", mPlatformEnvironment.getCurrentActivity().getPackageName()));
		}
		catch (Exception wtf)
		{
			throw new IllegalStateException("Error decoding gifting image!!! Error:" + wtf.toString());
		}

		int resolveId = RC_SEND_GIFT;
		// Only TYPE_GIFT and TYPE_WISH open a dialog; any other type returns here with nothing
		// sent.
		switch (type)
		{
		case GameRequest.TYPE_GIFT:
			resolveId = RC_SEND_GIFT;
			break;
		case GameRequest.TYPE_WISH:
			resolveId = RC_SEND_WISH;
			break;
		default:
			return;
		}
		
		Intent intent = null;
		// The payload String[] is written with Java serialization; byteArrayToStringArray is the
		// matching decoder for received requests.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(payload);
			oos.flush();
			oos.close();
			mLog.debug("PlayGameServicesImpl.sendGiftingRequest() step-1");
			intent = Games.Requests.getSendIntent(mHelper.getApiClient(), type, baos.toByteArray(), lifeTime, icon, description);
			mLog.debug("PlayGameServicesImpl.sendGiftingRequest() step-2");
			final int requestCode = resolveId;
            final Intent intent1 = intent;
			// startActivityForResult is posted to the UI thread, so this method can be called from
			// another thread; step-3 is logged before the activity has actually started.
			mPlatformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	            	mPlatformEnvironment.getCurrentActivity().startActivityForResult(intent1, requestCode);
	            }
	        });
			mLog.debug("PlayGameServicesImpl.sendGiftingRequest() step-3");
		}
		catch (IOException wtf)
		{
			mLog.error("PlayGameServicesImpl.sendGiftingRequest() - I/O error converting payload string[] to byte[], error:" + wtf.toString());
		}
	}

	public void acceptPendingRequest(String requestId)
	{	
		
		mLog.trace("acceptPendingRequest({})",requestId);
		Games.Requests.acceptRequest(mHelper.getApiClient(), requestId).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {

			@Override
			public void onResult(Requests.UpdateRequestsResult updateRequestsResult) {
				// For each ID the service reports, the request is dropped only if it is still
				// pending and its outcome is STATUS_OK. Removal from the gift or wish map fires
				// that map's callback so the game can refresh its list; IDs with other outcomes
				// stay pending.
				for (String requestId : updateRequestsResult.getRequestIds()) {
					if (mPendingAcceptedRequest.containsKey(requestId) && updateRequestsResult.getRequestOutcome(requestId) == GamesStatusCodes.STATUS_OK) {
						mLog.debug("PlayGameServicesImpl.acceptPendingRequest() - Removing requestId = " + requestId + " from mPendingAcceptedRequest");
						mPendingAcceptedRequest.remove(requestId);
					
						if (mGiftsFromInbox.containsKey(requestId))
						{
							mLog.debug("PlayGameServicesImpl.acceptPendingRequest() - Removing requestId = " + requestId + " from mGiftsFromInbox");
							mGiftsFromInbox.remove(requestId);
							mCallbacksHandler.onNewGiftsReceived();
						}
						
						if (mWishesFromInbox.containsKey(requestId))
						{
							mLog.debug("PlayGameServicesImpl.acceptPendingRequest() - Removing requestId = " + requestId + " from mWishesFromInbox");
							mWishesFromInbox.remove(requestId);
							mCallbacksHandler.onNewWishesReceived();
						}
					}
				}
			}
		});
	}

	public String[] getPendingAcceptedRequestIds()
	{
		mLog.trace("getPendingAcceptedRequestIds()");
		// Copies the key set into a String[]; the order follows the HashMap, not arrival time.
		return mPendingAcceptedRequest == null ? new String[0] : Arrays.copyOf(mPendingAcceptedRequest.keySet().toArray(), mPendingAcceptedRequest.keySet().size(), String[].class);
	}

	public boolean getPendingAcceptedRequestisConsumedForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestisConsumedForIndex({})",rId);
		// Each per-ID getter below looks the request up directly and throws NullPointerException
		// for an rId not in mPendingAcceptedRequest; take IDs from getPendingAcceptedRequestIds.
		// isConsumed is checked for the current player.
		return mPendingAcceptedRequest.get(rId).isConsumed(GetCurrentPlayerID());
	}

	public int getPendingAcceptedRequestTypeForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestTypeForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getType();
	}

	public String getPendingAcceptedRequestRequestIdForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestRequestIdForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getRequestId();
	}

	public String[] getPendingAcceptedRequestPayloadForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestPayloadForIndex({})",rId);
		// Decoded with byteArrayToStringArray: null if deserialization fails, an empty array if
		// the request carries no data.
		return byteArrayToStringArray(mPendingAcceptedRequest.get(rId).getData());
	}

	public String getPendingAcceptedRequestSenderDisplayNameForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestSenderDisplayNameForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getSender().getDisplayName();
	}

	public String getPendingAcceptedRequestSenderPlayerIdForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestSenderPlayerIdForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getSender().getPlayerId();
	}

	public long getPendingAcceptedRequestCreationTimestampForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestCreationTimestampForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getCreationTimestamp();
	}

	public long getPendingAcceptedRequestExpirationTimestampForIndex(String rId)
	{
		mLog.trace("getPendingAcceptedRequestExpirationTimestampForIndex({})",rId);
		return mPendingAcceptedRequest.get(rId).getExpirationTimestamp();
	}

	public String[] getNewGiftRequestIds()
	{
		mLog.trace("getNewGiftRequestIds()");
		// Empty until the first inbox query completes or a gift arrives. The per-request getters
		// below need an rId from this list.
		return mGiftsFromInbox == null ? new String[0] : Arrays.copyOf(mGiftsFromInbox.keySet().toArray(), mGiftsFromInbox.keySet().size(), String[].class);
	}

	public boolean getNewGiftisConsumedForRequestID(String rId)
	{
		mLog.trace("getNewGiftisConsumedForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).isConsumed(GetCurrentPlayerID());
	}

	public int getNewGiftTypeForRequestID(String rId)
	{
		mLog.trace("getNewGiftTypeForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getType();
	}

	public String getNewGiftRequestRequestIdForRequestID(String rId)
	{
		mLog.trace("getNewGiftRequestRequestIdForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getRequestId();
	}

	public String[] getNewGiftRequestPayloadForRequestID(String rId)
	{
		mLog.trace("getNewGiftRequestPayloadForRequestID({})",rId);
		return byteArrayToStringArray(mGiftsFromInbox.get(rId).getData());
	}

	public String getNewGiftRequestSenderDisplayNameForRequestID(String rId)
	{
		mLog.trace("getNewGiftRequestSenderDisplayNameForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getSender().getDisplayName();
	}

	public String getNewGiftRequestSenderPlayerIdForRequestID(String rId)
	{
		mLog.trace("getNewGiftRequestSenderPlayerIdForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getSender().getPlayerId();
	}

	public long getNewGiftCreationTimestampForRequestID(String rId)
	{
		mLog.trace("getNewGiftCreationTimestampForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getCreationTimestamp();
	}

	public long getNewGiftExpirationTimestampForRequestID(String rId)
	{
		mLog.trace("getNewGiftExpirationTimestampForRequestID({})",rId);
		return mGiftsFromInbox.get(rId).getExpirationTimestamp();
	}

	public String[] getNewWishRequestIds()
	{
		mLog.trace("getNewWishRequestIds()");
		// Empty until the first inbox query completes or a wish arrives. The per-request getters
		// below need an rId from this list.
		return mWishesFromInbox == null ? new String[0] : Arrays.copyOf(mWishesFromInbox.keySet().toArray(), mWishesFromInbox.keySet().size(), String[].class);
	}

	public boolean getNewWishisConsumedForRequestID(String rId)
	{
		mLog.trace("getNewWishisConsumedForRequestID({})",rId);
		return mWishesFromInbox.get(rId).isConsumed(GetCurrentPlayerID());
	}

	public int getNewWishTypeForRequestID(String rId)
	{
		mLog.trace("getNewWishTypeForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getType();
	}

	public String getNewWishRequestRequestIdForRequestID(String rId)
	{
		mLog.trace("getNewWishRequestRequestIdForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getRequestId();
	}

	public String[] getNewWishRequestPayloadForRequestID(String rId)
	{
		mLog.trace("getNewWishRequestPayloadForRequestID({})",rId);
		return byteArrayToStringArray(mWishesFromInbox.get(rId).getData());
	}

	public String getNewWishRequestSenderDisplayNameForRequestID(String rId)
	{
		mLog.trace("getNewWishRequestSenderDisplayNameForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getSender().getDisplayName();
	}

	public String getNewWishRequestSenderPlayerIdForRequestID(String rId)
	{
		mLog.trace("getNewWishRequestSenderPlayerIdForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getSender().getPlayerId();
	}

	public long getNewWishCreationTimestampForRequestID(String rId)
	{
		mLog.trace("getNewWishCreationTimestampForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getCreationTimestamp();
	}

	public long getNewWishExpirationTimestampForRequestID(String rId)
	{
		mLog.trace("getNewWishExpirationTimestampForRequestID({})",rId);
		return mWishesFromInbox.get(rId).getExpirationTimestamp();
	}

	public String[] byteArrayToStringArray(byte[] byteArray)
	{
		// Three outcomes: the decoded array, null when reading fails for any reason, or an empty
		// array when byteArray is null.
		String[] returnValue = null;
		if (byteArray != null)
		{
			ByteArrayInputStream bais;
			try
			{
				bais = new ByteArrayInputStream(byteArray);
				ObjectInputStream ois = new ObjectInputStream(bais) {
					// the payload comes from other players, only a String[] is accepted
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Two names pass: the String[] class descriptor and String for its
						// elements. Any other class aborts the read with InvalidClassException,
						// which is caught below and leaves null.
						if (!String[].class.getName().equals(desc.getName()) && !String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected payload class");
						}
						return super.resolveClass(desc);
					}
				};

				Object[] temp = (Object[]) ois.readObject();
				// The read object is cast to Object[] and copied into a new String[] of the same
				// length.
				returnValue = Arrays.copyOf(temp, temp.length, String[].class);

				ois.close();
			}
			catch (Exception wtf)
			{
				mLog.error("Error converting byte[] to string[]. Error:" + wtf.toString());
			}
		}
		else
		{
			mLog.error("PlayGameServicesImpl.byteArrayToStringArray()- payload byteArray is null!!!");
			returnValue = new String[0];
		}
		return returnValue;
	}

	/**
	 * Together with the three fields below, this is the achievement state shared by
	 * UpdateAchievement, LoadAchievements and onAchievementsLoadedCallback.
	 */
	private Semaphore 													mLoadAchievementsSemaphore;
	/**
	 * Updates that arrive before a successful load wait here; processPendingAchievementUpdates
	 * applies them in arrival order.
	 */
	private Queue<AchievementPendingUpdate> 							mAchievementPendingUpdate = new LinkedList<AchievementPendingUpdate>();
	/**
	 * Becomes true after the first successful load and is not set back to false anywhere here.
	 */
	private boolean 													mAchievementsLoaded;
	/**
	 * Keyed by service achievement ID; each successful load replaces the whole map at once rather
	 * than editing it.
	 */
	private Map<String, Achievement> 									mLoadedAchievements = new HashMap<String, Achievement>();

	/**
	 * Update achievement progress by percentage to given achivement id
	 * 
	 * @param achievementID
	 *            	achievement id from resource text
	 * @param progressPercent
	 * 				Percentage completion of achievement
	 * 				
	 * 
	 */
	public void UpdateAchievement(String achievementID, float progressPercent) {
		mLog.trace("UpdateAchievement({}, {})",achievementID,progressPercent);

		
	    // While disconnected the update is dropped: it is neither queued nor applied.
	    if (isGoogleApiClientConnected()) {
	    	AchievementPendingUpdate item = new AchievementPendingUpdate(achievementID, progressPercent);
	        // Queue first, then drain. If nothing is loaded yet, a load starts, the drain does
	        // nothing, and the load callback applies the item later. If achievements are loaded,
	        // the item is applied at once. achievementID must be the service ID, since
	        // mLoadedAchievements is keyed by it, unlike the leaderboard calls that take a
	        // resource name.
	        mAchievementPendingUpdate.add(item);

	        if (!mAchievementsLoaded) {
	        	LoadAchievements();
	        }
	        
	        processPendingAchievementUpdates();
	    }
	}
	
	public void LoadAchievements() {

		mLog.trace("LoadAchievement()");
		
		if (isGoogleApiClientConnected()) {
			// tryAcquire turns a second load into a no-op while one is pending. The callback
			// returns the permit, and the catch blocks return it if starting the call throws, so
			// an exception here does not block every later load.
			if (!mLoadAchievementsSemaphore.tryAcquire()) {
				mLog.error("Already loading achievements - ignore");
			} else {
				try {
					Games.Achievements.load(mHelper.getApiClient(), true).setResultCallback(onAchievementsLoadedCallback);
				} catch (RuntimeException re) {
					mLoadAchievementsSemaphore.release();
					throw re;
				} catch (Error re) {
					mLoadAchievementsSemaphore.release();
					throw re;
				}
			}
		}
	}


    public float GetAchievementProgress(String achievementId)
    {
    	// Returns 0 when achievements are not loaded yet or the ID is unknown.
    	float returnValue = 0.0f;

    	mLog.trace("GetAchievementProgress({})", achievementId);
    	Achievement ach = mLoadedAchievements.get(achievementId);
    	if(ach != null) {
    		mLog.debug( "PlayGameServicesImpl.GetAchievementProgress() Progress =" +  ach.getProgress());
    		returnValue = ach.getProgress();
    	}
        return returnValue;
    }

	public void onShowAchievementsRequested() {
		mLog.trace("onShowAchievementsRequested()");
		mPlatformEnvironment.getCurrentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_UNUSED);
	}

	public void onShowLeaderboardsRequested() {
		mLog.trace("onShowLeaderboardsRequested()");
		mPlatformEnvironment.getCurrentActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_UNUSED);
	}

	@Override
	public void onSignInFailed() {
		mLog.trace("onSignInFailed()");
		// Sets the base class's flag first. The update popup appears only when the Play services
		// availability check reports SERVICE_VERSION_UPDATE_REQUIRED; the game is told about the
		// failure in every case.
		mHasSignInFailedAlreadyCalled = true;
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mPlatformEnvironment.getCurrentActivity()) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			showUpdatePlayGameServicesPopup();
		}
		mCallbacksHandler.onConnectionFailedToPGS();
	}

	@Override
	public void onSignInSucceeded() {
		mLog.trace("onSignInSucceeded()");
		hasDisplayedWarning = false;
		// Order matters: register the push listener, take in the requests the helper collected
		// during sign-in, then clear them so they are not merged twice, then query the inbox and
		// start the achievement and stats loads. onConnectedToPGS fires before those asynchronous
		// loads report back.
		Games.Requests.registerRequestListener(getApiClient(), mRequestListener);
		updatePendingAcceptedRequest(getGameHelper().getRequests());
		getGameHelper().clearRequests();
		queryRequest();
		LoadAchievements();
		loadGamerStats();
		mCallbacksHandler.onConnectedToPGS();
	}

	/**
	 * LoadAchievement with success and failure callback
	 */
     ResultCallback<Achievements.LoadAchievementsResult> onAchievementsLoadedCallback = new ResultCallback<Achievements.LoadAchievementsResult>() {
		@Override
		public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
				try
				{
					// The whole body sits in try/finally so the semaphore permit returns on every
					// outcome, including a non-OK status or an exception.
					int statusCode = loadAchievementsResult.getStatus().getStatusCode();

					if (statusCode == GamesStatusCodes.STATUS_OK)
					{
						AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
						
						mLog.debug("PlayGameServicesImpl.onAchievementsLoadedCallback() Success!!!");
										
						//copy all achievements in a temp hashmap. Note that the key is the ID, not the resource string id.
						Map<String, Achievement> tempMap = new HashMap<String, Achievement>();
						for (int i = 0; i < achievementBuffer.getCount(); i++) {
			                com.google.android.gms.games.achievement.Achievement ach = achievementBuffer.get(i);
			                tempMap.put(ach.getAchievementId(), new PlayGameServicesAchievement(mHelper.getApiClient(), achievementBuffer.get(i)));
						}
			            
						achievementBuffer.close();
						
						// The flag and map are set before the drain, so updates queued by
						// UpdateAchievement are applied now; after a non-OK status they stay
						// queued until a later load succeeds.
						mAchievementsLoaded = true;
						mLoadedAchievements = tempMap;
						
		         		mCallbacksHandler.onAchievementsRetrievalComplete();
		         		processPendingAchievementUpdates();

					}
					else {
						mLog.debug("PlayGameServicesImpl.onAchievementsLoadedCallback() Error while trying to LoadAchievements : ErrorCode = " + statusCode);
					}
						
				} finally {
					mLoadAchievementsSemaphore.release();
				}
		}
	};

	/**
	 * Loading multiple leaderboard success and failure callback
	 */
	ResultCallback<Leaderboards.LoadScoresResult> onLeaderboardScoresLoadedCallBack = new ResultCallback<Leaderboards.LoadScoresResult>() {
		@Override
		public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {

			// Rows are stored under the service leaderboard ID, and any existing list is cleared
			// and refilled, so each result replaces the earlier rows for that leaderboard.
			int iStatusCode = loadScoresResult.getStatus().getStatusCode();
			mLog.debug("PlayGameServicesImpl.onLeaderboardScoresLoaded(" + iStatusCode + ")");
			if ( iStatusCode == GamesStatusCodes.STATUS_OK ) {
    			LeaderboardScoreBuffer scores = loadScoresResult.getScores();
    			Leaderboard lb = loadScoresResult.getLeaderboard();
    			mLog.debug("PlayGameServicesImpl.onLeaderboardScoresLoaded() lb " + lb.getLeaderboardId());
				ArrayList<RetrievedLeaderboard> list = mLeaderBoardsMap.get(lb.getLeaderboardId());
				if(list == null)
				{
					list = new ArrayList<RetrievedLeaderboard>();
				}
				list.clear();
    			for (int i = 0; i < scores.getCount(); i++) {
					// Each row carries the caller's resource name, found through
					// mRequestedLeaderboardIDs; for a leaderboard not requested through this class
					// the name is null.
					RetrievedLeaderboard rlb = new RetrievedLeaderboard(GetResourceNameFromResourceTxt(lb.getLeaderboardId()),lb, scores.get(i));
					list.add(rlb);
    			}
				mLeaderBoardsMap.put(lb.getLeaderboardId(), list);

				// The reported span is taken from the first variant in the result.
				LeaderboardVariant lv =  lb.getVariants().get(0);
				mCallbacksHandler.onLeaderboardScoresRetrievalComplete(GetResourceNameFromResourceTxt(lb.getLeaderboardId()),lv.getTimeSpan());
    			scores.close();
			} else {
         		// On failure the raw status code goes to the game and the stored rows are left as
         		// they were.
         		mCallbacksHandler.onLeaderboardScoresRetrievalFailed(iStatusCode);
			}
		}
	};
    
    /**
     * Check if google client is connected
     */
    
    public boolean isGoogleApiClientConnected(){
    	// Checks each link in turn, so it can be called before Init or before the helper has a
    	// client.
    	return mHelper != null && 
    		   mHelper.getApiClient() != null && 
    		   mHelper.getApiClient().isConnected();
    }

    public void loadFromSnapshot(){
		if (!isGoogleApiClientConnected()) {
			onLoadSnapshotFailed();
		} else {
			// The snapshot calls block on await(), which is why they run in doInBackground rather
			// than on the UI thread.
			AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {
					Integer returnValue;
					try {
						// createIfNotFound is false, so a missing save comes back as a failed open
						// and ends in onLoadSnapshotFailed.
						Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(mHelper.getApiClient(), mCurrentSaveName, false).await();
						
						if(openResult.getStatus().isSuccess())
						{
							Snapshot snapshot = openResult.getSnapshot();
							try
							{
								// mSaveGameData changes only when the read succeeds; after an
								// IOException it keeps its earlier value.
								mSaveGameData = snapshot.getSnapshotContents().readFully();
							}
							catch (IOException e)
							{
								mLog.error("Error while reading Snapshot.", e);
							}
							// The contents were only read, so the snapshot is discarded rather
							// than committed.
							Games.Snapshots.discardAndClose(mHelper.getApiClient(), snapshot);
						}
						else
						{
							mLog.error("Error while loading: " + openResult.getStatus().getStatusCode());
						}
						
						if (openResult != null && openResult.getStatus() != null) 
						{
			    			if (openResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) 
			    			{
			    				Snapshot snapshot=openResult.getSnapshot();
			    				// the reported status stays the one of the conflicting open
			    				Games.Snapshots.resolveConflict(mHelper.getApiClient(),
			    						openResult.getConflictId(),
			    				        snapshot).await();
			    			}
							returnValue = openResult.getStatus().getStatusCode();
						}
						else
						{
							returnValue = GamesStatusCodes.STATUS_INTERNAL_ERROR;
						}
						
					} catch (Exception e) {
						// Any exception, from await or elsewhere, is reported as
						// STATUS_INTERNAL_ERROR.
						returnValue = GamesStatusCodes.STATUS_INTERNAL_ERROR;
					}
					return returnValue;
				}

				@Override
				protected void onPostExecute(Integer result) {
					// onPostExecute runs on the UI thread. Only STATUS_OK counts as a load; a
					// conflict status, even after resolving it, ends in onLoadSnapshotFailed.
					if(result == GamesStatusCodes.STATUS_OK){
						onLoadSnapshotSucceeded();	
					}else{
						onLoadSnapshotFailed();
					}
				};
			};

			task.execute();
		}
	}
    
	@Override
	public void onLoadSnapshotSucceeded() {
		// The data itself is not passed here; the game fetches it with GetcloudSave.
		mCallbacksHandler.onCloudLoadSuccess(1,1,null);
	}

	@Override
	public void onLoadSnapshotFailed() {
		mLog.debug("PlayGameServicesImpl.onLoadSnapshotFailed()");
		// Every load failure, including a disconnected client, is reported as no data.
		mCallbacksHandler.onCloudLoadNoData(1, 1,null);
	}

	@Override
	public void onWriteSnapshotSucceeded() {
		mLog.debug("PlayGameServicesImpl.onWriteSnapshotSucceeded()");
	}

	@Override
	public void onWriteSnapshotFailed() {
		mLog.debug("PlayGameServicesImpl.onWriteSnapshotFailed()");
	}

	public void loadFromCloud() {
		loadFromSnapshot();
	}
    
    /**
     * Method to perform writing operation to cloud
     * @param data
     * 			Data to be saved on cloud
     */
    public void writeToSnapshot(final byte[] data) 
	{
		if (!isGoogleApiClientConnected()) 
		{
			onWriteSnapshotFailed();
		} 
		else 
		{
			
			AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() 
			{
				@Override
				protected Integer doInBackground(Void... arg0)
				{
					Integer returnValue;
					try
					{
						// createIfNotFound is true, so the first write creates the save.
						Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(mHelper.getApiClient(), mCurrentSaveName, true).await();
						
						Snapshots.CommitSnapshotResult writeResult = null;
						
						if(openResult.getStatus().isSuccess())
						{
							Snapshot snapshot = openResult.getSnapshot();
							
							snapshot.getSnapshotContents().writeBytes(data);
							// An empty metadata change leaves the description and cover image
							// untouched.
							SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
							
							writeResult = Games.Snapshots.commitAndClose(mHelper.getApiClient(), snapshot, metadataChange).await();
						}
						else
						{
							mLog.error("Error while opening: " + openResult.getStatus().getStatusCode());
						}
						
						// Only the commit status counts; a failed open leaves writeResult null,
						// which maps to STATUS_INTERNAL_ERROR.
						if (writeResult != null && writeResult.getStatus() != null) 
						{
							returnValue = writeResult.getStatus().getStatusCode();
						} 
						else 
						{
							returnValue = GamesStatusCodes.STATUS_INTERNAL_ERROR;
						}
					}
					catch (Exception e)
					{
						mLog.error("caught exception in writing snapshot " + e);
						returnValue = GamesStatusCodes.STATUS_INTERNAL_ERROR;
					}
							return returnValue;
						
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					// Both outcomes are only logged; the game gets no callback for a write.
					if (result == GamesStatusCodes.STATUS_OK)
					{
						onWriteSnapshotSucceeded();
					}
					else
					{
						onWriteSnapshotFailed();
					}
				};
			};

			task.execute();
		}
	}
    
    
    /**
     * Method to perform writing operation to cloud
     * @param name
     * 			Name of the save
     * @param data
     * 			Data to be saved on cloud
     * @param imagePixels
     * 			Pixel of image data for thumbnail
     * @param width
     * 			Pixel width
     * @param height
     * 			Pixel height
     */
    public void saveToCloud(String name, final byte[] data, final int[] imagePixels, final int width, final int height) {
    	writeToSnapshot(data);
    }
    
    public void resolveConflict(boolean useResolvedData)
    {
    	mCallbacksHandler.onCloudLoadNetworkError(0,0,null);
    }
    
    public byte[] GetcloudSave()
    {
    	return mSaveGameData;
    }

	public String getDescriptor() {
		return ""; 
	}
	
	public void showUpdatePlayGameServicesPopup() { 

		mLog.trace("showUpdatePlayGameServicesPopup()");

		// Runs on the UI thread because it builds and shows a dialog. Title and message come from
		// string resources looked up by name in the app package. OK opens the store page for
		// Google Play services, where a missing store app is only logged, and the negative button
		// cancels the dialog.
		mPlatformEnvironment.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {        	
            	   final Resources res = mPlatformEnvironment.getCurrentActivity().getResources();            	
            	   String pkgName = mPlatformEnvironment.getCurrentActivity().getPackageName();         	            	
            	    
            	   AlertDialog.Builder alert = new AlertDialog.Builder(mPlatformEnvironment.getCurrentActivity());
            	   alert.setTitle(res.getString(res.getIdentifier("google_play_services_out_of_date_title", "string", pkgName)));
            	   alert.setMessage(res.getString(res.getIdentifier("google_play_services_out_of_date_message", "string", pkgName))).setCancelable(
            	                    false).setPositiveButton(
            	                    res.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            	                                public void onClick(DialogInterface dialog,
            	                                                int id) {
            	                                    Intent intent = new Intent(
            	                                                    Intent.ACTION_VIEW);
            	                                    intent.setData(Uri
            	                                                    .parse("market://details?id=com.google.android.gms"));
            	                                    try {
            	        								mPlatformEnvironment.getCurrentActivity()
            	                                                            .startActivity(
            	                                                                            intent);
            	                                    } catch (ActivityNotFoundException e) {
            	                                                    mLog.error("Failed to find specified application.", e);
            	                                    }
            	                                }
            	                            })
            	                    .setNegativeButton(
            	                    		res.getString(android.R.string.no),
            	                                    new DialogInterface.OnClickListener() {
            	                                            public void onClick(
            	                                                            DialogInterface dialog,
            	                                                            int id) {
            	                                                    dialog.cancel();
            	                                            }
            	                                    });

            	    AlertDialog alertDialog = alert.create();
            	    alertDialog.show();  
            }
        });
	} 
	
	/**
	 * The lifecycle overrides below only forward to BaseGameImpl.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void updatePendingAcceptedRequest(ArrayList<GameRequest> requests) {
		// A null list is ignored and the map is created on first use. IDs already present are
		// kept, so the first object stored for an ID wins.
		if (requests != null) {
			if (mPendingAcceptedRequest == null) {
				mPendingAcceptedRequest = new HashMap<String, GameRequest>();
			}

			for (GameRequest request : requests) {
				if(!mPendingAcceptedRequest.containsKey(request.getRequestId())){
					mLog.debug("PlayGameServicesImpl.updatePendingAcceptedRequest() - Adding requestID = " + request.getRequestId());
					mPendingAcceptedRequest.put(request.getRequestId(), request);
				}
			}
		}
	}
	
	private final ResultCallback<Requests.LoadRequestsResult> mLoadRequestsCallback = new ResultCallback<Requests.LoadRequestsResult>() {
		@Override
		public void onResult(Requests.LoadRequestsResult result) {
			// Gifts and wishes are handled the same way, each in its own try/finally so its buffer
			// is closed even if a callback throws.
			GameRequestBuffer buf = result.getRequests(GameRequest.TYPE_GIFT);
			try {
				if (buf != null) {
					mLog.debug("PlayGameServicesImpl.ResultCallback<Requests.LoadRequestsResult>.onResult(): Processing Gifts");
					if (mGiftsFromInbox == null) {
						mGiftsFromInbox = new HashMap<String, GameRequest>();
					}
					int previousCount = mGiftsFromInbox.size();
					
					// The map is cleared and rebuilt from the query, which also drops requests
					// pushed by mRequestListener that the query no longer returns. freeze() copies
					// each item out of the buffer so it stays valid after close.
					mGiftsFromInbox.clear();
					for (int i = 0; i < buf.getCount(); ++i) {
						if (!mGiftsFromInbox.containsKey(buf.get(i).getRequestId())) {
							mLog.debug("PlayGameServicesImpl.ResultCallback<Requests.LoadRequestsResult>.onResult(): Adding Gift RequestID=" + buf.get(i).getRequestId());
							mGiftsFromInbox.put(buf.get(i).getRequestId(), buf.get(i).freeze());
						}
					}
					
					//call the onNewGiftsReceived method only if the number of gifts changed
					if(previousCount != mGiftsFromInbox.size()) {
						mCallbacksHandler.onNewGiftsReceived();
					}
				}
			} finally {
				if (buf != null) {
					buf.close();
				}
			}
			buf = result.getRequests(GameRequest.TYPE_WISH);
			try {
				if (buf != null) {
					mLog.debug("PlayGameServicesImpl.ResultCallback<Requests.LoadRequestsResult>.onResult(): Processing Wishes");
					if (mWishesFromInbox == null) {
						mWishesFromInbox = new HashMap<String, GameRequest>();
					}
					
					int previousCount = mWishesFromInbox.size();
					
					mWishesFromInbox.clear();
					for (int i = 0; i < buf.getCount(); ++i) {
						if (!mWishesFromInbox.containsKey(buf.get(i).getRequestId())) {
							mLog.debug("PlayGameServicesImpl.ResultCallback<Requests.LoadRequestsResult>.onResult(): Adding Wish RequestID=" + buf.get(i).getRequestId());
							mWishesFromInbox.put(buf.get(i).getRequestId(), buf.get(i).freeze());
						}
					}
					
					//call the onNewWishesReceived method only if the number of wishes changed
					if(previousCount != mWishesFromInbox.size()) {
						mCallbacksHandler.onNewWishesReceived();
					}
				}
			} finally {
				if (buf != null) {
					buf.close();
				}
			}
		}
	};
	
    private final OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener()
    {
        @Override
        public void onRequestReceived(GameRequest request)
        {
        	mLog.debug("PlayGameServicesImpl.onRequestReceived()");
        	// Requests whose sender is the current player are ignored.
        	if (request.getSender().getPlayerId().equals(Games.Players.getCurrentPlayer(mHelper.getApiClient()).getPlayerId())) {
        		mLog.debug("PlayGameServicesImpl.onRequestReceived() - Will not be processing requests as senderId = myId!!!");
        	} else {
        		// Only gift and wish types are stored; other types are ignored. Each unknown ID is
        		// added and fires its callback; onRequestRemoved below only logs and does not
        		// remove anything.
        		if (request.getType() == GameRequest.TYPE_GIFT) {
        			if (!mGiftsFromInbox.containsKey(request.getRequestId())) {
        				mLog.debug("PlayGameServicesImpl.onRequestReceived(): New Gift received!!!");
        				// The maps exist from construction, since this listener is registered in
        				// onSignInSucceeded before the first query result rebuilds them.
        				mGiftsFromInbox.put(request.getRequestId(), request);
        				mCallbacksHandler.onNewGiftsReceived();
        			}
        		}
        		else if (request.getType() == GameRequest.TYPE_WISH) {
        			if (!mWishesFromInbox.containsKey(request.getRequestId())) {
        				mLog.debug("PlayGameServicesImpl.onRequestReceived(): New Wish received!!!");
        				mWishesFromInbox.put(request.getRequestId(), request);
        				mCallbacksHandler.onNewWishesReceived();
        			}
        		}
        	}
        }

        @Override
        public void onRequestRemoved(String requestId)
        {
            mLog.debug("PlayGameServicesImpl.onRequestRemoved()");
        }
    };
    
	private void queryRequest() {
		// inbound requests of all types, soonest expiring first
		PendingResult<Requests.LoadRequestsResult> result = Games.Requests.loadRequests(getApiClient(), 0, 65535, 0);
		result.setResultCallback(mLoadRequestsCallback);
	}
	
	private void processPendingAchievementUpdates() {
		// Does nothing until the first successful load, then drains the whole queue in arrival
		// order. Unknown IDs are logged and dropped, not queued again.
		if (mAchievementsLoaded) {
			while (!mAchievementPendingUpdate.isEmpty()) {
				AchievementPendingUpdate update = mAchievementPendingUpdate.remove();
				Achievement ach = mLoadedAchievements.get(update.achievementId);
		    	if(ach == null) {
		    		mLog.error("Can't update unknown achievement " + update.achievementId);
		    	}
		    	else {
		    		ach.updateProgress(update.progressPercent);
		    	}
			}
		}
	}
	
	private void loadGamerStats() {
		
		// forceReload is false, so a cached result is allowed. A success with null stats reports
		// nothing to the game; a failure passes the status message wrapped in an Exception.
		PendingResult<Stats.LoadPlayerStatsResult> rawResult = Games.Stats.loadPlayerStats(mHelper.getApiClient(), false);
		
		rawResult.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {

			@Override
			public void onResult(Stats.LoadPlayerStatsResult result) {
				Status status = result.getStatus();
				if (status.isSuccess()) {
					PlayerStats stats = result.getPlayerStats();
					if (stats != null) {
						GamerStats gamerStats = new GamerStats(
								stats.getAverageSessionLength(),
								stats.getChurnProbability(),
								stats.getDaysSinceLastPlayed(), 
								stats.getNumberOfPurchases(),
								stats.getNumberOfSessions(),
								stats.getSessionPercentile(), 
								stats.getSpendPercentile(),
								stats.getSpendProbability());

						mCallbacksHandler.onGamerStatsLoaded(gamerStats);
					}
				} else {
					mLog.debug("Failed to fetch player stats : {}", status.getStatusMessage());
					mCallbacksHandler.onGamerStatsLoadFailed(new Exception(status.getStatusMessage()));						
				}
			}
		});
	}
}
