/*
 * Provides a base Activity that fills annotated fields from saved state, a launch URI's query or
 * intent extras, and writes them back when state is saved. Its view-setting methods run view
 * injection once the layout is installed. Requests go through a lazily created mode object: it
 * turns the request's own fields into parameters, marks the request busy, and calls
 * HttpClientHelper. It parses the JSON body into a response bean and hands the result to every
 * registered callback, posting it to the main thread when asked. The activity's own callback
 * forwards these events to overridable methods. Nested helpers add a delay-based debouncer, a view
 * holder and list adapters that can pack several items into one row.
 */
package tv.garvoza.professional.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.net.HttpClientHelper;
import tv.garvoza.professional.ui.activity.controlroom.IntentDataAnnotation;
import tv.garvoza.professional.ui.activity.controlroom.ReflectUtils;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.ViewInjector;

/**
 * T is the type returned by getMode and createMode, so a subclass with its own mode type narrows
 * it here.
 */
public class SimpleBaseActivity<T extends SimpleBaseActivity.SimpleBaseMode> extends Activity {
    /**
     * Shows a short toast . Must be called from the ui thread .
     */
    public void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    // handler bound to the main thread
    private Handler mHandler = new Handler();
    
    /**
     * The same main-thread handler becomes the mode's UI handler, and onDestroy drops everything
     * still queued on it.
     */
    public Handler getHandler(){
    	return mHandler;
    }
    
    /**
     * Set from the runtime subclass, so each activity logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Built in onCreate and added to the mode the first time getMode runs, so the mode should not
     * be created before onCreate.
     */
    protected RequestCallback mActivityCallback;
    protected Handler mAsynHandler ;
    /**
     * Static, so every instance of every subclass posts to one shared background thread, started
     * on first need.
     */
    protected static Looper mAsynLooper;

    private IntentDataManager mIntentDataManager;

    /**
     * Set after super.onDestroy and returned by isDestroyed.
     */
    private boolean mDestroyed = false;

    // lazily creates a background handler on a shared looper thread
    public Handler getAsynHandler() {
        // Only the first caller in the process starts the thread; later instances wrap the shared
        // looper in their own Handler, so onDestroy's removeCallbacksAndMessages clears only this
        // activity's posts.
        if (mAsynHandler == null) {
            if (mAsynLooper == null) {
                HandlerThread thread = new HandlerThread("AsynHandlerForMode");
                // The thread must be started before getLooper, which waits until the looper
                // exists.
                thread.start();
                mAsynLooper = thread.getLooper();
            }
            mAsynHandler = new Handler(mAsynLooper);
        }
        return mAsynHandler;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        Log.v(TAG, "onDestroy");
        // Marks the mode destroyed so HTTP results that arrive later are dropped, and empties its
        // callback list.
        if (mMode != null) {
            mMode.onDestroy();
        }
        if (mAsynHandler != null) {
            mAsynHandler.removeCallbacksAndMessages(null);
        }
        getHandler().removeCallbacksAndMessages(null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Created before onParsingBundle, which restores into it; subclass field initializers have
    	// already run, so restored values overwrite their defaults.
    	mIntentDataManager = new IntentDataManager();
     
        // Null on a first launch, which makes onParsingBundle fall back to the intent.
        onParsingBundle(savedInstanceState);
        
        // Forwards the mode's four events to this activity's overridable methods of the same
        // names.
        mActivityCallback = new RequestCallback(){

            @Override
            public void onRequestStart(SimpleRequestParams request) {
                SimpleBaseActivity.this.onRequestStart(request);
            }
            @Override
            public void onResponseFailed(SimpleRequestParams request, JSONObject json) {
                SimpleBaseActivity.this.onResponseFailed(request, json);
            }
            @Override
            public void onResponseSuccess(SimpleRequestParams request, JSONObject json) {
               SimpleBaseActivity.this.onResponseSuccess(request, json);
            }
            
            @Override
            public void onResponseError(SimpleRequestParams request, int responseCode,String responseBody) {
            	SimpleBaseActivity.this.onResponseError(request,responseCode, responseBody);
            }
        };
        
        Log.v(TAG,"onCreate");
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Called after super.setContentView so the injector works against the layout just
        // installed; the other two overloads do the same.
        ViewInjector.create(this, this).inject();
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        ViewInjector.create(this, this).inject();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        ViewInjector.create(this, this).inject();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent must come first so getIntent inside onParsingBundle reads the new intent;
    	// passing null forces the intent path rather than saved state.
    	setIntent(intent);
    	onParsingBundle(null);
    }
    
	protected void onResume() {
		super.onResume();   
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();   
		Log.v(TAG,"onPause");
	}

	protected void onStart() {
		super.onStart();
		Log.v(TAG,"onStart");
	}

    /**
     * Creates the mode if needed; performRequest throws unless the request forces main-thread
     * delivery.
     */
    public void doGetData(SimpleRequestParams request) {
       getMode().performRequest(request);
    }


    // activity 内有缓存的biz对象
    private T mMode;
    /**
     * The activity callback is added only when the mode is first created, and addCallback ignores
     * a duplicate.
     */
    public T getMode() {
        if(mMode == null){
            mMode  = createMode();
            mMode.addCallback(mActivityCallback);
        }
        return mMode;
    }
    
    /**
     * Subclasses that declare a more specific T must override this; the cast is unchecked, so a
     * mismatch shows up only where the mode is used as that type.
     */
    protected T createMode(){
        return (T)new SimpleBaseMode(this);
    }

    public void onRequestStart(SimpleRequestParams request) {
    	Log.v(TAG,"onRequestStart -> " + request);
    }

    public void onResponseFailed(SimpleRequestParams request, JSONObject json) {
    	Log.v(TAG,"onRequestFailed request -> " + request);
        // The failed response was stored by onParseResponse, either the server's unsuccessful
        // answer or a built bad-response object, and its msg is shown.
        showToast(request.getFailedResponse().msg);
    }

    public void onResponseSuccess(SimpleRequestParams request, JSONObject json) {
    	Log.v(TAG,"onResponseSuccess request -> " + request);
    }

    // request failed or server error . 
    public void onResponseError(SimpleRequestParams request,int responseCode,String responseBody) {
    	Log.v(TAG,"onResponseError -> " + request);
    	// Shows one fixed network-error string whatever the response code or body.
    	showToast(this.getResources().getString(R.string.value_common_net_error));
    }
    
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Writes the annotated fields so onCreate can restore them through onParsingBundle.
            mIntentDataManager.save(outState);
    }

    /**
     * Saved state wins; otherwise a URI with data supplies the bundle and its extras are then
     * ignored; otherwise the extras are used. URI values are always Strings, so a query of
     * id=5&name=a gives {"id":"5","name":"a"}, and a non-String annotated field named id would
     * fail to be set.
     */
    protected void onParsingBundle(Bundle savedInstanceState){
        if (savedInstanceState == null)
        {
            // try to get from the query parameters of the intent's uri
            Uri uri = getIntent().getData();

            if (uri != null)
            {
                savedInstanceState = new Bundle();
                for (String key : uri.getQueryParameterNames())
                {
                    if (key == null)
                    {
                        // Stops at the first null key instead of skipping it.
                        break;
                    }

                    savedInstanceState.putString(key, uri.getQueryParameter(key));
                }
            }else {
                // getExtras can be null, in which case restore does nothing.
                savedInstanceState = getIntent().getExtras();
            }
        }
        mIntentDataManager.restore(savedInstanceState);
    }
     
    /**
     * The object whose annotated fields are collected, restored and saved; a subclass can return
     * another holder instead of itself.
     */
    protected Object getClassObject(){
    	return this;
    }
    
    /**
     * Keeps the annotated fields of getClassObject, collected once when onCreate runs, and moves
     * their values in and out of Bundles.
     */
    class IntentDataManager {
        List<Field> mFields;
        
        public IntentDataManager(){
            // setAccessible is applied here once, so later reads and writes also reach private
            // fields.
            mFields = ReflectUtils.collectField(getClassObject(), IntentDataAnnotation.class);
            Log.v(TAG,"\t mFiled.size -> " + mFields.size());
            for(Field f : mFields){
             	String key = getKey(f);
            	Log.v(TAG,"found fieldName -> " + f.getName()  + " class -> " + f.getType().getName()
            	+ " key -> " + key);
                    f.setAccessible(true);
                }
        }

        /**
         * Only keys present in the bundle are assigned, so absent keys leave the current value; a
         * value of the wrong type throws IllegalArgumentException, which is printed and leaves
         * that field unchanged.
         */
        public void restore(final Bundle bundle) {
        	Log.v(TAG,"parse -> " + bundle);
                if(bundle!=null){
                    for(Field mField : mFields){
                		String key = getKey(mField);
                        if(bundle.containsKey(key)){
                            try {
                                mField.set(getClassObject(), bundle.get(key));
                        		Log.v(TAG,"parsed key -> " + key  + " value -> " + bundle.get(key));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        }

        /**
         * Uses the annotation's key, or the field name when that key is empty: key="" on a field
         * mId gives "mId".
         */
        String getKey(Field mField){
        	IntentDataAnnotation a =mField.getAnnotation(IntentDataAnnotation.class);
            String key =  a.key();
            if( TextUtils.isEmpty(key) ) key = mField.getName();
            return key;
        }
        
        /**
         * Each callback writes a non-null value under getKey, so null fields leave no entry; an
         * annotated JSONObject or JSONArray field makes saving throw.
         */
        public void save(final Bundle outState) {
            Log.v(TAG,"save");
            ReflectUtils.dealWithField(mFields, getClassObject(), new ReflectUtils.IDealWithField() {
                @Override
                public void onDealInteger(String fieldName, Object o , Field field) {
                    // A null value writes nothing, so the key is absent after restore and the
                    // field keeps its initializer.
                    if(o != null)
                        outState.putInt(getKey(field),(Integer)o);
                }

                @Override
                public void onDealLong(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putLong(getKey(field),(Long)o);
                }

                @Override
                public void onDealShort(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putShort(getKey(field),(Short)o);
                }

                @Override
                public void onDealBoolean(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putBoolean(getKey(field),(Boolean)o);
                }

                @Override
                public void onDealFloat(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putFloat(getKey(field),(Float)o);
                }

                @Override
                public void onDealDouble(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putDouble(getKey(field),(Double)o);
                }

                @Override
                public void onDealString(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putString(getKey(field),(String)o);
                }

                @Override
                public void onDealJSONObject(String fieldName, Object o , Field field) {
                    throw new RuntimeException("onDealJSONObject fieldName -> " + fieldName);
                }

                @Override
                public void onDealJSONArrayObject(String fieldName, Object o , Field field) {
                    throw new RuntimeException("onDealJSONArrayObject fieldName -> " + fieldName);
                }

                @Override
                public void onDealParcelable(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putParcelable(getKey(field),(Parcelable)o);
                }

                @Override
                public void onDealSerializable(String fieldName, Object o , Field field) {
                    if(o != null)
                        outState.putSerializable(getKey(field),(Serializable)o);
                }

                @Override
                public void onDealArrayList(String fieldName, Object o , Field field) {
                    // Lists are stored as Serializable, so their elements must be serializable for
                    // the bundle to be written.
                    if(o != null)
                        outState.putSerializable(getKey(field),(Serializable)o);
                }
            });
            Log.v(TAG, "\t saved bundle -> " + outState);
        }
    }
    
    
    
     /**
     * default mode created by the activity . override createMode in the activity
     * or add callbacks to customize it .
     */
    public static class SimpleBaseMode implements RequestCallback{
        /**
         * Simple name of the runtime class, so a subclassed mode logs under its own name.
         */
        protected String TAG = getClass().getSimpleName();
        /**
         * Used as the Context passed to HttpClientHelper.get.
         */
        protected SimpleBaseActivity mSimpleActivity;
        /**
         * Every callback here receives each event forwarded by the four RequestCallback methods
         * below.
         */
        private List<RequestCallback> mCallbacks ;
        /**
         * Set by onDestroy and checked in both HTTP result callbacks before anything is delivered.
         */
        protected boolean mDestroyed = false;
        public Handler mUIHandler;
        
        public Handler getUIHandler(){
        	return mUIHandler;
        }
        
        /**
         * Throws unless built on the main thread, the thread whose handler is also taken here.
         */
        public SimpleBaseMode(SimpleBaseActivity simpleActivity){
        	mUIHandler = simpleActivity.getHandler();
        	mSimpleActivity  = simpleActivity;
            mCallbacks = new ArrayList<RequestCallback>();
            if(Looper.myLooper() != Looper.getMainLooper()){
            	throw new RuntimeException("SimpleBaseMode can only be initiated in main thread !");
            } 
            
        }

        public void addCallback(RequestCallback callback){
            // Duplicates are detected with equals through contains, so adding the same callback
            // twice keeps one entry.
            if(!mCallbacks.contains(callback))
                this.mCallbacks.add(callback);
        }
        
        /**
         * Passes this mode as the callback, so results reach every registered callback rather than
         * one listener.
         */
        public void performRequest(SimpleRequestParams request){
            if(!request.isForceResponseDeliveredInMainThread()){
                throw new RuntimeException("performRequest must be called from main thread & SimpleRequestParams#isForceResponseDeliveredInMainThread must be set to true !You can call #doGetDataInternal instead !");
            }
        	this.doGetDataInternal(request, this);
        }

         /**
         * used to handle the common work .
         *  status management
         *  parsing response & business logic validation
         */
         public void doGetDataInternal(final SimpleRequestParams request,final RequestCallback callback){
             // Any caller can pass its own callback here, and the request may deliver results off
             // the main thread when it does not force main-thread delivery.
             Log.v(TAG,"doGetDataInternal -> " + request);
            if(request == null || callback == null)
        		throw new IllegalArgumentException("Invalid SimpleRequestParams or ISimpleRequestCallback !");

            // A busy request is not sent again: only onRequestStart fires, and the result of the
            // request already being sent arrives later through the callback that started it.
            if(request.getStatus() == request.STATUS_BUSY){
                AppLog.debug(TAG,"request is in flying , be patient ... ");
                callback.onRequestStart(request);
                return ;
            }

            // set the paramaters . some validation in parameters may be thrown out .
            request.autoSetParams();

            AppLog.debug(TAG, ""+request.toStringWithUrlParams());


            // Busy is set before the start callback and the HTTP call, so a second call made
            // before the result arrives takes the busy branch above.
            request.setStatus(request.STATUS_BUSY);
            callback.onRequestStart(request);
            // Results come back through one of two callbacks: onStringResult parses the body, and
            // onResult reports it as an error.
            HttpClientHelper.get(mSimpleActivity, request.getUrl(), request,true,new HttpClientHelper.StringResultCallback() {
                @Override
                public void onStringResult(int responseStatus,  final int responseCode, final String response) {
                    AppLog.info(TAG,"getDataInternal onSuccess request -> " + request + " responseCode -> " + responseCode + " response -> \n" + JsonUtils
                            .toPrettyString(response));
                    
                    // After onDestroy the result is dropped without resetting the status or
                    // calling any callback.
                    if(mDestroyed)
                    {
                        AppLog.error(TAG,"canceled !");
                        return;
                    }
                    
                    // A request marked aborted by cancel() is dropped here without any callback.
                    if(request.getStatus() == request.STATUS_ABORTED)
                    {    
                    	 Log.v(TAG,"\t request has been aborted , return .");
                        return;
                    }
                    
                   JSONObject json;
               
                 
                    // An empty body or one that fails to parse leaves json null, which
                    // onParseResponse turns into a failed response.
                    if(!TextUtils.isEmpty(response))
                        try {
                            json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            json = null;
                        }
                    else
                    	json = null;

                    // Sets mResponse or mFailedResponse on the request; the return value is not
                    // used, as the branches below read getFailedResponse.
                    request.onParseResponse(json);

                    // Reset before delivery, so a callback may start the same request again.
                    request.setStatus(SimpleRequestParams.STATUS_IDLE);
                    // Posts to the UI handler only when delivery is forced and this is not the
                    // main thread; otherwise callbacks run right here.
                    if(request.isForceResponseDeliveredInMainThread() &&
                            Looper.myLooper() != Looper.getMainLooper()){
                        final JSONObject result = json;
                        getUIHandler().post(new Runnable(){
                        	@Override
                            public void run() {
                            	// Failure means a non-null failed response: bad JSON, or a result
                            	// other than CODE_SUCCESS.
                            	if( request.getFailedResponse() != null ){
                                    callback.onResponseFailed(request, result);
                                }else{
                                    callback.onResponseSuccess(request, result);
                                }
                            }
                        });
                    }else{
                        if( request.getFailedResponse() != null ){
                            callback.onResponseFailed(request, json);
                        }else{
                            callback.onResponseSuccess(request, json);
                        }
                    }

                }

                @Override
                public void onResult(int responseStatus, int responseCode, String responseBody)
                {
                    // No parsing happens on this path; after the same destroyed and aborted
                    // checks, the raw code and body go to onResponseError.
                    AppLog.warnMessage(TAG,"getDataInternal onFailed request -> " + request + " responseCode -> " + responseCode + " response -> \n" + JsonUtils
                                .toPrettyString(responseBody));

                        if(mDestroyed)
                            return ;
                        
                        if(request.getStatus() == request.STATUS_ABORTED)
                        {
                        	 AppLog.debug(TAG,"\t request has been aborted , return .");
                            return;
                        }

                        request.setStatus(SimpleRequestParams.STATUS_IDLE);

                        if(request.isForceResponseDeliveredInMainThread() &&
                                Looper.myLooper() != Looper.getMainLooper()){
                        	// Copied into finals so the posted runnable can capture them.
                        	final int code = responseCode;
                        	final String message = responseBody;
                            getUIHandler().post(new Runnable(){
                            	@Override
                                public void run() {
                            		callback.onResponseError(request, code, message);
                            	}
                            });
                        }else{
                            callback.onResponseError(request, responseCode, responseBody);
                        }
                }
            });
        }


        /**
         * Clearing the list means any event still posted to the main thread reaches no callback.
         */
        public void onDestroy(){
            mDestroyed = true;
            mCallbacks.clear();
        }

        /**
         * Each of these four methods forwards its event to every registered callback in the order
         * they were added.
         */
        public void onRequestStart(SimpleRequestParams request) {
            for(RequestCallback callback : mCallbacks){
                callback.onRequestStart(request);
            }
        }

        public void onResponseFailed(SimpleRequestParams request, JSONObject json) {
            for(RequestCallback callback : mCallbacks){
                callback.onResponseFailed(request, json);
            }
        }

        public void onResponseSuccess(SimpleRequestParams request, JSONObject json) {
            for(RequestCallback callback : mCallbacks){
                callback.onResponseSuccess(request, json);
            }
        }

        // request failed or server error . 
        public void onResponseError(SimpleRequestParams request, int responseCode, String responseBody) {
        	 for(RequestCallback callback : mCallbacks){
                 callback.onResponseError(request,responseCode,responseBody);
             }
        }
    }
    
    /**
     * Holds an active flag that cancel clears; the base run only checks the flag and does no work
     * of its own.
     */
    public static class CancelableRunnable implements Runnable {
        private boolean mActive = true;

        public void cancel(){
        	mActive = false;
        }
        
        @Override
        public void run() {
            if(!mActive){
                return;
            }
        }

    }
    /**
     * 为了对cancel的标识的统一，以后其他所有被取消的地方都使用这个来实现
     */
    public static abstract class Debouncer {
    	/**
    	 * The task last posted by schedule, kept so the next call can cancel and remove it.
    	 */
    	private CancelableRunnable mTask;
        private Handler mHandler;
        private long mDelay;
        
        /**
         * delay is in milliseconds, as it is passed straight to postDelayed.
         */
        public Debouncer(Handler handler,long delay){
        	mHandler = handler;
        	mDelay = delay;
        }
        
        public abstract void onExecute();
        
        /**
         * Each call removes the pending task and posts a new one, so a burst runs onExecute once,
         * delay after the last call: with 300 and calls at 0, 100 and 200 it runs at 500.
         */
        public void schedule(){
        	if(mTask != null){
        		mTask.cancel();
        		mHandler.removeCallbacks(mTask);
        	}
        	
        	mTask = new CancelableRunnable(){
                @Override
                public void run() {
                	 super.run();
                	 onExecute();
                }
        	};
        	
        	mHandler.postDelayed(mTask, mDelay);
        }
        
    }
    
    /**
     * 关于数据分页的说明 ： 为了自定义传输协议：）统一意义如下 ：
     * limit -> 表示 每次请求得到的数据数目
     * page  -> 表示 请求的是第几页 , [1,... ,page - 1] ,
     * 以offset为单位进行递增取数据(默认是10，也就是stepSize = limit ),
     */
    public static abstract class SimpleRequestParams<T extends SimpleResponse> extends RequestParams {

    	/**
    	 * Gates the verbose logs in autoSetKeyParams; being static and transient, it is never sent
    	 * as a parameter.
    	 */
    	static final transient boolean DEBUG = true;
    	
    	/*basic status*/
        public final static int STATUS_IDLE = 1;
        /**
         * A new request is idle; doGetDataInternal sets busy, either result path sets idle again,
         * and cancel sets aborted.
         */
        public final static int STATUS_BUSY = 2;
        public final static int STATUS_ABORTED = 3;

        public final static int REQUEST_MODE_FOLLOWING_FLYING = 1;
        public final static int REQUEST_MODE_OVERRIDE_FLYING = 2;
        public final static int REQUEST_MODE_LET_GO = 3;

        /**
         * used for reflect invoking to collect fields from the subclass .
         */
        protected transient  ArrayList<Field> mFields;

        /**
         * the following two may be override in the sub - responseClass .
         */
        public transient T mResponse;
        
        /**
         * Set on bad JSON or an unsuccessful result and cleared on success; transient, so never
         * sent as a parameter.
         */
        public transient SimpleResponse mFailedResponse;

        /**
         * A public non-transient field, so autoSetKeyParams sends it as "limit", 10 unless
         * changed.
         */
        public int limit = 10;
        
        /**
         * 请求是更新 或者加载更多
         */
        private transient  boolean mIsRefresh;
        
        /**
         * 自定义协议page从第一页开始
         */
        private int page = 1;

        final  transient String TAG;
        
        /**
         * Transient like the other bookkeeping fields, which keeps it out of the request
         * parameters.
         */
        public transient int mStatus = STATUS_IDLE;

        /**
         * the responseClass to parse the json ,this will be used in {@function #onParseResponse(JSONObject)}
         * @return a Class<T> which extends from SimpleResponse .
         */
        protected abstract Class<T> getResponseClassType();

        public int getStatus(){
            return mStatus;
        }
        
        /**
         * Every new request starts as a refresh, so the first send asks for page 1.
         */
        public SimpleRequestParams(){
            TAG    = getClass().getSimpleName();
        	mIsRefresh  = true;
        }

        /**
         *  a very important parameter which controls the work flow ,
         * the value surely is an instance of "
         * @see REQUEST_MODE_FOLLOWING_FLYING ||
         *      REQUEST_MODE_OVERRIDE_FLYING  ||
         *      REQUEST_MODE_LET_GO  "
         *  if you don't know how to config the const ,
         *  just override SimpleBaseMode && modify the result for return !
         * @return
         */
        public int getRequestMode() {
            // The mode shown here does not read this value.
            return REQUEST_MODE_FOLLOWING_FLYING;
        }
        
        /**
         * you definitely must override it when you are using {#performRequest} in the BaseActivity .
         * default is true .
         * @return
         */
        public boolean isForceResponseDeliveredInMainThread(){ return true ; }


        protected abstract  String getUrl();


        @Override
        public String toString() {
            // Gives only the class name; toStringWithUrlParams adds the URL and parameters.
            return TAG ;
        }

        public void cancel(){
            // The mode drops any result that arrives while this status holds.
            setStatus(STATUS_ABORTED);
        }

        public synchronized void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }


        public String toStringWithUrlParams(){
        	// Builds a snapshot of the URL, a PublicParams object and the object-valued parameter
        	// map from RequestParams, only to pretty-print it for the log.
        	RequestData d =new RequestData();
        	d.paramEncoder = new HttpClientHelper.PublicParams();
        	d.url = getUrl();
        	d.params = urlParamsWithObjects;
            return TAG + " -> \n" + JsonUtils.toPrettyString(d);
        }
        
        public static class RequestData{
        	ConcurrentHashMap<String, Object> params;
        	HttpClientHelper.PublicParams paramEncoder;
        	String url;
        }
        
        /**
         * must be invoked manually , for load more .
         * must be called before {#autoSetParams}
         */
        public void setToLoadMore(){
        	mIsRefresh = false;
        }
        
        public void setToRefresh(){
        	// The next autoSetServerParams then asks for page 1 and the next success replaces
        	// mResponse instead of merging.
        	mIsRefresh = true;
        }
        
        public boolean isRefresh(){
        	return mIsRefresh;
        }

        /**
         * Cached after the first call; walks from the runtime class up to, but not including,
         * RequestParams, so a request two levels below SimpleRequestParams scans three classes,
         * transient fields included.
         */
        protected ArrayList<Field> collectMyFields(){
            if(mFields == null) {
                mFields = new ArrayList<Field>();
                Class myClass = getClass();
                do{
                    for(Field f : myClass.getDeclaredFields())
                        mFields.add(f);
                }while( (myClass = myClass.getSuperclass() ) != RequestParams.class );
            }
            return  mFields;
        }

        /**
         * @ override to get your specific page & limit !
         * for example if you want to override the way to parse params , just
         * override this method and set the params as blew ! don't forget to call put method to set your own params.
         */
        protected void autoSetServerParams()
        {
        	// For load more with an earlier list response, page is copied from that response's
        	// getPage; otherwise it is 1. Example: the last response said page 2, so page 2 is
        	// sent.
        	if(mResponse != null && mResponse.getListResponse() != null && !isRefresh())
        		page = mResponse.getListResponse().getPage();
        	else
        		page = 1;
        }


        /**
         * called in method{#autoSetParams}
         */
        private final void autoSetKeyParams()
        {

            // Each field that is neither static nor transient becomes a parameter named after the
            // field, so limit 10 and page 2 give put("limit",10) and put("page",2).
            ArrayList<Field> fields = collectMyFields();
            Field f;
            for(int i = 0,size = fields.size(); i < size;i++)
            {
                f = fields.get(i);
                String fieldName = f.getName();
                f.setAccessible(true);
                try
                {
                    // Skipping these keeps bookkeeping such as mResponse, mStatus, TAG and DEBUG
                    // out of the query.
                    if (Modifier.isTransient(f.getModifiers()) || Modifier.isStatic(f.getModifiers()))
                    {
                            continue;
                    }

                    Object value = (f.get(this));
                    Class<?> type = f.getType();

                    // Only primitive int, boolean, double and long are written in this branch;
                    // boxed types like Integer are not primitive, go to the else branch, and are
                    // only logged.
                    if(type.isPrimitive())
                    {
                            if (type == Integer.TYPE || type == Integer.class)
                            {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + " -> " + value);

                                put(fieldName, value);
                            }
                            else if (type == Boolean.TYPE || type ==  Boolean.class)
                            {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + "  -> " + value);

                                put(fieldName, value);
                            }
                            else if (type == Double.TYPE || type == Double.class)
                            {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + " ->  " + value);

                                put(fieldName, value);
                            }
                            else if (type == Long.TYPE || type == Long.class)
                            {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + " ->  " + value);

                                put(fieldName, value);
                            }
                            else
                            {
                                // Other primitives such as float, short, byte and char are logged
                                // and not sent.
                                AppLog.warnMessage(TAG,"\t Can not write primitive -> " + f.getName() + " " + type.getName()
                                );
                            }
                    }
                    else
                    {
                        if (type == String.class)
                        {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + " ->  " + value);

                                put(fieldName, value);
                        }
                        else if (type == JSONObject.class || type == JSONArray.class)
                        {
                                if (DEBUG)
                                    Log.v(TAG, "\t write " + fieldName + " ->  " + value);

                                put(fieldName, value);
                        }
                        else if (Parcelable.class.isAssignableFrom(type))
                        {
                                AppLog.error(TAG, "Cannot write Parcelable !");
                        }
                        else if (type == List.class || type == ArrayList.class)
                        {
                                // Lists are never sent; a raw List field has no ParameterizedType,
                                // so the cast throws ClassCastException, which the catch below
                                // prints.
                                ParameterizedType pt = (ParameterizedType) f.getGenericType();
                                Class<?> genericClazz = (Class<?>) pt.getActualTypeArguments()[0];
                                
                                if (DEBUG)
                                {
                                	Log.v(TAG, "Can not write list , following is for testing ... ");
                                	
                                	Log.v(TAG,"\t Integer  -> " + f.getName());
                                }
                        }
                        else
                        {
                        	AppLog.warnMessage(TAG, "\t can not write -> " + f.getName() + " "
                        			);
                        }
                    }
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (ClassCastException e)
                {
                    e.printStackTrace();
                }
            }
        }


        protected void autoSetParams() {
            // Server params come first so the page chosen for this call is what autoSetKeyParams
            // copies.
            autoSetServerParams();
            autoSetKeyParams();
        }

        /**
         * use this to get responseClass conveniently .
         * returns null before a successful response has been parsed .
         * @return
         */
        public T getResponse(){
            // Null until a successful answer has been parsed.
            return mResponse;
        }
        
        public SimpleResponse getFailedResponse() {
            return mFailedResponse;
        }
        
        /**
         *  convert the json string to a java bean according to generic type T . and call method onParseResponse(T responseClass)
         *  to do the custom parsing operation .
         * @param json
         * @return the parsed response , or a failed response when the json is invalid .
         */
        public SimpleResponse onParseResponse(JSONObject json) {
            // A null or empty object, a mapping to null or any thrown exception all end in the
            // failed response below; mResponse is left as it was.
            if(json!=null && json.length() > 0){
                try {
                    T realResponse = JsonUtils.fromJsonObject(json,this.getResponseClassType());
                    
                    if(realResponse!= null)
                    	return onParseResponse(realResponse);
                    else
                    	throw new RuntimeException("Parse json to a null obj !!!");
                    
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            
            AppLog.error(TAG,"Invalid json checked -> \n" + json);
            // Gives onResponseFailed a msg to show even when the server sent nothing usable.
            mFailedResponse = SimpleResponse.buildFailedResponse(SimpleResponse.FAILED_CODE_BAD_RESPONSE,SimpleResponse.MSG_BAD_JSON);
            return mFailedResponse;
        }

        /**
         * you can do some custom operation such as validation etc.
         * @param realResponse
         * @return T responseClass
         */
        public SimpleResponse onParseResponse(T realResponse){
        	// On success a refresh, a missing or empty earlier list, or a new answer without a
        	// list replaces mResponse; otherwise the pages merge. On failure mResponse keeps the
        	// earlier data.
        	if(realResponse.isSuccess()){
        		if(isRefresh() || mResponse == null || mResponse.getListResponse() == null || mResponse.getListResponse().getCount() == 0 || realResponse.getListResponse() == null)
        		   mResponse = realResponse;
        		else{
        		    // prepend the already loaded items to the newly loaded page
        		    List l =  ((List)realResponse.getListResponse().getList());
        		    // With A,B already loaded and C,D arriving, the new list becomes A,B,C,D and
        		    // replaces mResponse; the new getList must return a list that accepts addAll
        		    // at index 0.
        		    l.addAll(0,mResponse.getListResponse().getList());
        		    mResponse = realResponse;
        		}
        		mFailedResponse = null;
        		return mResponse;
        	}else{
        		mFailedResponse = realResponse;
        		return mFailedResponse;
        	}
        }
    }


     /**
      * Base bean for server answers: result and msg drive success checks, and Serializable lets
      * clone copy it.
      */
     public static class SimpleResponse<T extends SimpleResponse.ListResponse> implements Serializable {
        private static final long serialVersionUID = 660247134904364226L;

        public static final String KEY_DATA = "data";

        /**
         * String flags that isTrue tests against.
         */
        public static final  String FALSE = "0";
        public static final String TRUE = "1";
        
        public static final int CODE_SUCCESS = 1;
        
        /**
         * Values for markDataSource, telling whether a response came from the network or the
         * database.
         */
        public static final int DATA_SOURCE_NETWORK = 1;
        
        public static final int DATA_SOURCE_DATABASE = 2;
        
        /**
         * when parsing json failed / servre crashed / 
         */
        public static final int FAILED_CODE_BAD_RESPONSE = -1;

        public static final String MSG_BAD_JSON = "\u670d\u52a1\u5668\u5fd9";
        

        /**
         * 1 means success; any other value, including -1 from buildFailedResponse, is a failure.
         */
        public int result;

        public String msg;
        
        private String _id;
        
        /**
         * Transient, so it is skipped by serialization and comes back as 0 in a clone.
         */
        transient private int mDataSource;

        // deep copy through serialization , returns null on failure
        @Override
        public Object clone() {
            // Only fields of serializable types are copied; a failure anywhere is swallowed and
            // null is returned.
            Object o = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new ObjectOutputStream(out).writeObject(this);
                ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
                o = new ObjectInputStream(in).readObject();
            } catch (Exception e) {
            } catch (Throwable e) {
            }
            return o;
        }

        public boolean isSuccess(){
            return result == CODE_SUCCESS;
        }

        public final static boolean isTrue(String str){
            // Null-safe because the constant is the receiver: "1" is true; "0", null and anything
            // else are false.
            return TRUE.equals(str);
        }
        
        public boolean isEmpty(){
            return false;
        }
        
        /**
         * Null by default, which turns off page lookup in autoSetServerParams and merging in
         * onParseResponse.
         */
        public T getListResponse(){
        	return null;
        }
        
        public final static SimpleResponse buildFailedResponse(int code,String msg){
            // A plain SimpleResponse with no list response, used for bad-JSON failures.
            SimpleResponse r = new SimpleResponse();
            r.result = code;
            r.msg = msg;
            return r;
        }
        
        public void markDataSource(int ds){
        	mDataSource = ds;
        }
        
        public int getDataSource(){
        	return mDataSource;
        }

        /**
         * Empty hook for subclasses.
         */
        public void onDestroy(){
        }
        
         public void setKey(String s){
         	 _id = s;
         }

        /**
         * Its getPage is what autoSetServerParams copies when loading more.
         */
        public  static class  ListResponse {
            private int mPage;

            public  int getPage(){
               return mPage;
            }

            public List<?> getList(){
                // Subclasses must override, since getCount and the merge in onParseResponse call
                // it.
                throw new RuntimeException("This method must be override to return your own list before calling .");
            }
            
            public int getCount(){
            	// Calls getList twice; a null list counts as zero, which lets a new answer replace
            	// rather than merge.
            	return  (getList()==null)?0:getList().size();
            }
        }
    }
    
    public static class BaseViewHolder {
    	
    	/**
    	 * Runs from the constructor after mView and mActivity are set, so injection can look up
    	 * children of the held view.
    	 */
    	protected void injectViews(){
    		ViewInjector.create(this, mView).inject();
    	}
    	
    	private View mView;
    	
    	private Activity mActivity;
    	
    	public Context getContext(){
    		return mActivity;
    	}
    	
    	public Activity getActivity(){
    		return mActivity;
    	}
    	
        /**
         * The view's context must be an Activity, or the cast throws ClassCastException.
         */
        public BaseViewHolder(View view){
        	if( view == null )
        		throw new IllegalArgumentException("Empty VIew !!! ");
        	
        	mView = view;
        	
        	mActivity = (Activity)view.getContext();
        	
        	injectViews();
        } 
        
        public BaseViewHolder(Context context,int layoutResId){
        	// Inflating with a null parent means the layout root's own layout parameters are not
        	// applied.
        	this(LayoutInflater.from(context).inflate(layoutResId, null));
        }
        
        public Resources getResources(){
        	return getActivity().getResources();
        }
        
        /**
         * No-op default; HolderListAdapter calls it once per item with the item's absolute index.
         */
        public void bindData(Object o,int position) {
        }
        
        public View getView(){
        	return mView;
        }
    }
    
    /**
     * list adapter that binds items through view holders , optionally several items per row .
     */
    public  static abstract class HolderListAdapter<ViewHolder extends BaseViewHolder> extends SimpleListAdapter{
    	
    	/**
    	 * Called only when the list offers no view to recycle; the holder is then kept as the
    	 * view's tag.
    	 */
    	public abstract ViewHolder createViewHolder(Context context);
    	
    	/**
    	 * Items per row; getCount and getView both divide and multiply by it.
    	 */
    	public int getColumnCount(){
    		return 1;
    	}
    	
    	public HolderListAdapter(ListView p) {
    		super(p);
    	}
    	
    	@Override
    	public int getCount() {
    		// One row per getColumnCount() items, rounded up: nine items in three columns make three rows.
    		return (super.getCount() + getColumnCount() - 1) / getColumnCount();
    	}
    	
    	@SuppressWarnings("unchecked")
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder h;
    		if(convertView == null){
    			h = createViewHolder(getContext());
    			convertView = h.getView();
    			convertView.setTag(h);
    		}else{
    			// A recycled row already carries its holder as the tag from the branch above.
    			h = (ViewHolder)convertView.getTag();
    		}	
    		
    		// Row p covers items p*c through p*c+c-1, each bound on the same holder: with 3
    		// columns, row 2 binds 6, 7 and 8, and with 8 items index 8 is skipped.
    		if(getColumnCount() > 1){
    		  for(int i = 0; i < getColumnCount();++i){
    			  final int index = (getColumnCount()*position) + i;
    			 if(index < mItems.size() ) h.bindData(mItems.get(index),index);
    		  }
    		}else{
    			// Single-column rows bind the item at the row's own position.
    			h.bindData(mItems.get(position) == null ?  null : mItems.get(position),position);
    		}

    		return convertView;
    	}
    	
    }
   
    @SuppressWarnings("rawtypes")
   public static class SimpleListAdapter extends BaseAdapter {
        
        /**
         * Replaced by setItems, which does not call notifyDataSetChanged itself.
         */
        protected List mItems;
        
        private ListView mListView;
        
        private Activity mActivity;
        
        public void setItems(List mItems) {
			this.mItems = mItems;
		}
        
        public Context getContext(){
        	return mActivity;
        }
                
        /**
         * The adapter attaches itself to the list; the list's context must be an Activity or the
         * cast throws.
         */
        public SimpleListAdapter(ListView p){
        	if( p == null )
        		throw new IllegalArgumentException("Empty ListView  !!! ");
        	mListView = p;
        	mActivity = (Activity)p.getContext();
        	mListView.setAdapter(this);
        }
        
        @Override
        public int getCount() {
            // Null items count as an empty list.
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds or null check: the position must be below getCount.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // Returns null, so subclasses must override it to show rows.
          return null;
        }
    	
    }

    /**
     * Base of the app's server requests; the answer parses into T.
     */
    public static abstract class BaseRequest<T extends BaseResponse> extends SimpleRequestParams<T> {
    }

    /**
     * Base of the app's server answers: result (1 is success) and msg.
     */
    public static class BaseResponse extends SimpleResponse<SimpleResponse.ListResponse> {
    }

    /**
     * onRequestStart also fires for a request that is already busy; exactly one of the other three
     * follows a request that was really sent, unless it was cancelled or the mode destroyed.
     */
    public interface RequestCallback {
        void onRequestStart(SimpleRequestParams request);
        void onResponseFailed(SimpleRequestParams request, JSONObject json);
        void onResponseSuccess(SimpleRequestParams request, JSONObject json);
        void onResponseError(SimpleRequestParams request, int responseCode, String responseBody);
    }
}
