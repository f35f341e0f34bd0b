/*
 * Shows a list of users fetched from the "get_follows" endpoint, and uses the search field as a
 * status line. onCreate injects the annotated views, builds a list adapter whose rows are
 * ActorItemHolder instances, and starts a refresh through the one stored ActorSelectRequest. The
 * inherited request callbacks then drive the UI. A start writes a fetching message, and a success
 * hands the parsed users to the adapter and shows their count. A failure or error replaces the
 * text with a code.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.garvoza.professional.R;
import tv.garvoza.professional.config.ApiUrls;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.utils.ViewInject;
import tv.garvoza.professional.utils.ViewInjector;

public class ActorSelectActivity extends SimpleBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.actor_select_act);
    // Fills mListView and mSearchEditText from their @ViewInject ids, which must happen before the
    // adapter is built on mListView.
    ViewInjector.create(this, this).inject();
    mAdapter = new HolderListAdapter(mListView){

      @Override
      public BaseViewHolder createViewHolder(Context cxt) {
        return createActorItemHolder(cxt);
      }

      public ActorItemHolder createActorItemHolder(Context cxt){
        return new ActorItemHolder(cxt, R.layout.actor_select_list_item);
      }

    };
    doRefresh();
  }


  private void showProgressBar(){
    mSearchEditText.setText("Fetching data ...");
  }

  private void dismissProgressBar(){
    mSearchEditText.setText("");
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * The request object is created once and reused, so later calls only switch its mode, and the
   * callbacks compare against this same instance.
   */
  private void doRefresh(){
    if (mRequest == null) {
      mRequest = new ActorSelectRequest();
    }
    mRequest.setToRefresh();
    doGetData(mRequest);
  }

  /**
   * mRequest is only assigned in doRefresh, so a refresh must have run before this.
   */
  private void doLoadMore(){
    mRequest.setToLoadMore();
    doGetData(mRequest);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRequestStart(SimpleRequestParams baseReq) {
    super.onRequestStart(baseReq);
    // The identity check means only callbacks for this screen's own request touch the search
    // field.
    if (baseReq == mRequest) {
      showProgressBar();
    }
  }

  @Override
  public void onResponseFailed(SimpleRequestParams baseReq, JSONObject json) {
    super.onResponseFailed(baseReq, json);
    if (baseReq == mRequest) {
      dismissProgressBar();
      // The failed response must be a BaseResponse for these casts to hold.
      mSearchEditText.setText("Failed code -> " + ((BaseResponse)baseReq.getFailedResponse()).result
        + " msg -> " + ((BaseResponse)baseReq.getFailedResponse()).msg);
    }
  }

  @Override
  public void onResponseSuccess(SimpleRequestParams baseReq, JSONObject json) {
    super.onResponseSuccess(baseReq, json);
    // This matches by type rather than identity, so the success of any ActorSelectRequest replaces
    // the list.
    if (baseReq instanceof ActorSelectRequest) {
      ActorSelectRequest req = (ActorSelectRequest)baseReq;
      dismissProgressBar();
      mResponse = req.getResponse();
      mAdapter.setItems(mResponse.getListResponse().getList());
      // The count replaces the cleared progress text, for example "12" for twelve users.
      mSearchEditText.setText("" + mAdapter.getCount());
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onResponseError(SimpleRequestParams baseReq, int errCode, String msg) {
    super.onResponseError(baseReq, errCode, msg);
    if(baseReq == mRequest){
      dismissProgressBar();
      mSearchEditText.setText("Error -> " + errCode);
    }
  }

  @ViewInject(viewId = R.id.listview)
  private ListView mListView;
  @ViewInject(viewId = R.id.search_edittext)
  private EditText mSearchEditText;

  private HolderListAdapter mAdapter;
  private ActorSelectRequest mRequest;
  private SimpleUserList mResponse;

  /**
   * Binds a User's nickname into the row's text view, and items of any other type leave that text
   * as it was.
   */
  class ActorItemHolder extends BaseViewHolder {

    public ActorItemHolder(Context context, int layoutId) {
      super(context, R.layout.actor_select_list_item);

    }

    @ViewInject(viewId = R.id.textview)
    public TextView nameText;

    @Override
    public void bindData(Object item, int position) {
      super.bindData(item, position);
      if (item instanceof User) {
        User u = (User) item;
        nameText.setText(u.nickname);
      }
    }
  }

  /**
   * The list field holds the users, and each call wraps them in a new ListResponse whose getList
   * reads the field at that moment.
   */
  public static class SimpleUserList extends BaseResponse {

    public ArrayList<User> list;

    @Override
    public ListResponse getListResponse() {
      return new ListResponse() {
        @Override
        public List<?> getList() {
          return list;
        }
      };
    }
  }

  /**
   * Its URL is the default base URL plus "get_follows", and it names SimpleUserList as the class
   * of its response.
   */
  public static class ActorSelectRequest extends BaseRequest<SimpleUserList> {

    @Override
    protected String getUrl() {
      return ApiUrls.defaultBaseUrl + "get_follows";
    }

    @Override
    protected Class<SimpleUserList> getResponseClassType() {
      return SimpleUserList.class;
    }
  }
}
