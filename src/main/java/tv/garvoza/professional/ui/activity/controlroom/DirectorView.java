/*
 * DirectorView places a pool of actor child views, all created at construction, into numbered
 * slots and animates them whenever the list of actor data changes. setData debounces each list,
 * closes any open preview first, numbers the items by index and passes them to
 * SimpleDataAnalysisCenter. That center compares the list with the previous one and returns an
 * Action made of ActionItems, each moving one view from one slot to another. AnimationViewOperator
 * binds every item to a view, plays all item animators together in one 400 ms AnimatorSet, and
 * calls onActorChange and onActorsChange at TIME_INIT, TIME_BEFORE_ANIMATION and
 * TIME_AFTER_ANIMATION, where tags, the data-to-view map, slot numbers and z-order are updated. A
 * child's state lives in its tag and its place lives in DirectorView.LayoutParams, whose RectF
 * onMeasure and onLayout read directly; while an action runs, mLayouting holds back new lists
 * until the animation ends.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.garvoza.live.media.LivePlayer;
import tv.garvoza.professional.ui.activity.controlroom.ActorView.IData;
import tv.garvoza.professional.ui.activity.controlroom.DirectorView.Action.ActionItem;
import tv.garvoza.professional.utils.AppLog;

/**
 * Every child is cast to ActorView and compared by tag with getTag().equals(...), so each child
 * must be an ActorView whose tag is one of the ACTOR_TAG values and never null.
 */
public class DirectorView extends ViewGroup {

   
    
    
    /**
     * Holds a child's slot number and the rectangle it is drawn in; onMeasure and onLayout use
     * only the rectangle, so the width and height given to the constructors have no effect on size
     * or position.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Current drawing rectangle; a translate animation replaces it on every frame with an
         * interpolated RectF, so it can differ from the rectangle that belongs to mNumber.
         */
        public RectF mRectF = null;
        /**
         * Slot index passed to getRectFByNumber; -1 means no slot, which maps to the shared
         * ZeroRectF.
         */
        public int mNumber = -1;

        /**
         * A new instance starts with an empty rect and number -1 until assignNumber gives it a
         * slot.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            mRectF = new RectF();
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            mRectF = new RectF();
        }

        /**
         * The copy shares the source's RectF object rather than a new one, and mNumber is not
         * carried over, so the copy starts at -1.
         */
        public LayoutParams(LayoutParams source) {
            super(source);
            this.mRectF = source.mRectF;
        }

       
        /**
         * Keeps number and rect in step, e.g. assignNumber(2) stores 2 together with the rect of
         * slot 2.
         */
        public void assignNumber(int number){
            mNumber = number;
            mRectF = getRectFByNumber(mNumber);
        }

        /**
         * After free the rect is null, so left(), width() and the other accessors cannot be used
         * until assignNumber runs again.
         */
        public void free() {
            mRectF = null;
            mNumber = -1;
        }

        public RectF getRectF() {
            return mRectF;
        }

        public int getNumber() {
            return mNumber;
        }

        /**
         * True while the stored rect differs from its slot's rect, e.g. in the middle of a slide
         * or during a preview, which moves the rect to slot 0 without changing mNumber.
         */
        public boolean isDirty() {
            return !getRectFByNumber(mNumber).equals(mRectF);
        }

        /**
         * The edge accessors truncate toward zero, so an edge at 10.9 is laid out at 10.
         */
        public int left() {
            return (int) mRectF.left;
        }

        public int right() {
            return (int) mRectF.right;
        }

        public int top() {
            return (int) mRectF.top;
        }

        public int bottom() {
            return (int) mRectF.bottom;
        }

        public int width() {
            // Width and height are taken from the float rect before truncation, so they can differ
            // by one from right() - left(); e.g. left 0.6 and right 10.4 give width 9 but right()
            // - left() of 10.
            return (int) mRectF.width();
        }

        public int height() {
            return (int) mRectF.height();
        }
    }

 

    /**
     * action for ADD LIVING ACTOR
     */
    public static final int ACTION_TYPE_ADD = 41;
    /**
     * action for REMOVE LIVING ACTOR
     */
    public static final int ACTION_TYPE_REMOVE = 42;
    /**
     * action for SWITCH LIVING ACTOR , both living
     */
    public static final int ACTION_TYPE_SWITCH = 43;
    /**
     * action for MIX ACTION TYPES :ADD/REMOVE/SWITCH
     */
    public static final int ACTION_TYPE_MIX = 44;
    /**
     * action for UNCHANGE
     */
    public static final int ACTION_TYPE_UNCHANGE = 45;
    /**
     * The preview types are built by startPreview, stopPreview and stopPreviewWithRunnable, each
     * with one item moving between the view's slot and slot 0.
     */
    public static final int ACTION_TYPE_PREVIEW_START = 46;
    public static final int ACTION_TYPE_PREVIEW_FINISH = 47;
    public static final int ACTION_TYPE_SWITCH_WHEN_PREVIEW = 48;
    /**
     * Used for the add-button fade-in built in checkZOrderAndAddBtn; onActorsChange has no case
     * for this value, so such actions only reach its default branch and the listener.
     */
    public static final int ACTION_TYPE_ANIMATION = 48;
    
    /**
     * view mode magic numbers
     */
    public static final int VIEW_MODE_NORMAL = 2;
    /**
     * The view-mode values are single bits, so they combine with | and setViewMode tests them with
     * &.
     */
    public static final int VIEW_MODE_CLEAR_BACKUP = 4;
    public static final int VIEW_MODE_CLEAR_MAIN = 8;
    
    /**
     * tags marking the state of each child actor view
     */
    static final int ACTOR_TAG_READY = 51;
    /**
     * READY marks the add-button view parked in the slot after the last data item, SHOWING a view
     * bound to a data item in mDataViewMap, SLEEP a free view that is normally gone, and
     * PREVIEWING a backup view enlarged into slot 0.
     */
    static final int ACTOR_TAG_SHOWING = 50;
    static final int ACTOR_TAG_SLEEP = 52;
    static final int ACTOR_TAG_PREVIEWING = 53;
    /**
     * initial a zero rectf for reusing
     */
    static final RectF ZeroRectF = new RectF(0, 0, 0, 0);

    private static final String TAG = DirectorView.class.getSimpleName();

    /**
     * INTERNAL INTERFACE TO OPERATE CHILD VIEWS INSIDE
     */
    interface IViewOperator {
        /**
         * Implementations turn an Action into view changes; setDataInternal, the preview methods
         * and the add-button runnable all go through this single call.
         */
        public void perform(Action action);
    }

    /**
     * figure out what your need from perform(action);
     */
    static class Action {

        /**
         * Action-level type; each ActionItem keeps its own mType, so one ADD or MIX action can
         * hold ADD, SWITCH and REMOVE items at once.
         */
        int mType;
        private List<ActionItem> mItems;
        boolean mAnimation;
        /** extra listener attached to the animation of this action
         * 
         */
        Animator.AnimatorListener mAnimationListener;
        
        /**
         * One view's move from slot mFrom to slot mTo, where -1 on either side means off the
         * layout; mActorView is filled in by perform once a view is bound, and mData is null for
         * the ready-view items.
         */
        static class ActionItem {

            Action mAction;
            ActorView.IData mData;
            int mFrom = -1;
            int mTo = -1;
            int mType;
            ActorView mActorView;

            public ActionItem(Action action, IData data, int from, int to, int type) {
                super();
                this.mAction = action;
                this.mData = data;
                this.mFrom = from;
                this.mTo = to;
                this.mType = type;
            }

            public String toString() {
                return "mFrom -> " + mFrom + " mTo -> " + mTo;
            }

            public ActionItem(Action action, IData data, int from, int to) {
                this(action, data, from, to, calculateActionType(from, to));
            }

            /**
             * calculate the type of ActionItem by itself
             * 
             * @param from
             * @param to
             * @return
             */
            static int calculateActionType(int from, int to) {
                // to is tested first, so a negative to gives REMOVE even when from is also
                // negative; e.g. (2,-1) is REMOVE, (-1,0) is ADD, (1,0) is SWITCH and (3,3) is
                // SWITCH.
                return to < 0 ? DirectorView.ACTION_TYPE_REMOVE : from < 0 ? DirectorView.ACTION_TYPE_ADD
                        : DirectorView.ACTION_TYPE_SWITCH;
            }

            public int getItemActionType() {
                return mType;
            }

            /**
             * is actor to be switched to the main position
             * 
             * @return
             */
            public boolean isToMain() {
                return mTo == 0;
            }
        }

        public Action(int type) {
            super();
            this.mType = type;
            mItems = new ArrayList<ActionItem>();
        }

        /**
         * Returns this so several items can be chained onto one action.
         */
        public Action addActionItem(ActionItem item) {
            mItems.add(item);
            return this;
        }

        @Override
        public String toString() {
            return "mType -> " + mType + " mItems -> " + mItems;
        }
    }

    /**
     * Data analysis center to determine what action and animation to perform
     * according to data change
     * above all , IData should be implemented manually
     */
    interface IDataAnalysisCenter {

        /**
         * In SimpleDataAnalysisCenter this runs once per applied list, returns the action for the
         * step from the previous list, or null when nothing changed, and then stores the list as
         * the new previous state.
         */
        public Action analysis(List<IData> data);

        /**
         * Returns the stored list object itself, so callers always read the latest state, and its
         * indexes are the current slot numbers.
         */
        public List<IData> getData();

        /**
         * number method for all 3 different dealing situations,nomatter what
         * the number means,return -1 for 'not found'
         * 
         * @param data
         * @return
         */
        public int getNumber(IData data);

        public int getDataCount();
    }

    /**
     * simple version to deal data change
     *
     */
    class SimpleDataAnalysisCenter implements IDataAnalysisCenter {

        /**
         * Previous list, null until the first analysis; getNumber returns indexOf in it, so an
         * item's position here is its current slot.
         */
        private ActorArrayList<IData> mList;

        /**
         * calculate the ACTION type between mList and list ,<br>
         * ACTION_TYPE_ADD:<br>mList contained by new list,and the new list size
         * greater than mList <br>
         * ACTION_TYPE_REMOVE:mList inclues the new list <br>
         * ACTION_TYPE_SWITCH:size equals and same data in another order <br>
         * ACTION_TYPE_MIX: none of the above <br>
         * ACTION_TYPE_UNCHANGE:no change at all
         * 
         * @param list
         * @return
         */
        private int calculateType(List<IData> list) {
            // A null previous list, as on the first call, falls through to MIX; e.g. a first list
            // [A,B] yields A -1 -> 0 and B -1 -> 1, both ADD items.
            if (list != null && mList != null) {
                // check unchange firstly !!
                if (list.equals(mList))
                    return ACTION_TYPE_UNCHANGE;

                // The list was already checked for nulls and duplicates in analysis, so sizes and
                // containsAll give exact set answers here.
                int size = mList.size();
                int newsize = list.size();

                /**
                 * if the size equals , we should check the data order
                 * if equals ignoring order , that is the switch type
                 */
                if (newsize == size) {
                    // Same size with the same members, e.g. [A,B,C] to [C,A,B], is SWITCH; same
                    // size with a different member, e.g. [A,B] to [A,C], falls through to MIX.
                    if (mList.equalsIgnoreOrder(list)) {
                        return ACTION_TYPE_SWITCH;
                    }
                } else if (newsize > size) {
                    // can not deal with dup item !!! NOT handle this problem
                    // here !!!
                    if (list.containsAll(mList))
                        return ACTION_TYPE_ADD;
                } else {
                    // A shrink where every new item was already present, e.g. [A,B,C] to [A,C], is
                    // REMOVE; [A,B,C] to [A,D] is MIX, as is a growth that drops an item.
                    if (mList.containsAll(list))
                        return ACTION_TYPE_REMOVE;
                }
            }

            /**
             * otherwise, just do the mix type
             */
            return ACTION_TYPE_MIX;
        }

        @Override
        public Action analysis(List<IData> list) {

            AppLog.verbose(TAG, "analysis");
            // check the whether is a legal list
            if (!ActorArrayList.check(list)) {
                // A null list, a null item or two equal items are refused, because getNumber and
                // indexOf would give two equal items the same slot.
                throw new RuntimeException("Illegal list !!! The list can not have duplicated or null obj");
            }

            // The type is computed before setData, because calculateType and the item loops below
            // compare against the old list.
            int type = calculateType(list);
            Action action = null;
            switch (type) {
                // ADD has no break and runs the MIX code; Action(type) keeps ADD as the action
                // type, which is what the listener receives. Example: [A,B] to [A,B,C] gives only
                // C -1 -> 2.
                case ACTION_TYPE_ADD:
                    AppLog.verbose(TAG, "ACTION_TYPE_ADD");
                case ACTION_TYPE_MIX:
                    AppLog.verbose(TAG, "ACTION_TYPE_MIX");
                    action = new Action(type);
                    action.mAnimation = false;
                    // Items come first from the new list. Each entry whose index changed gets from
                    // as its old index, or -1 when it is new, and calculateActionType turns that
                    // into ADD or SWITCH. Example: old [A,B], new [C,A,B] gives C -1 -> 0 (ADD), A
                    // 0 -> 1 and B 1 -> 2 (SWITCH).
                    for (int i = 0; i < list.size(); i++) {
                        IData data = list.get(i);
                        // getNumber searches the old list, so number is the item's old index or -1
                        // for a new item; MIX example old [A,B], new [B,C] gives B 1 -> 0 (SWITCH)
                        // and C -1 -> 1 (ADD).
                        int number = getNumber(data);
                        if (i != number)
                            action.addActionItem(new ActionItem(action, data, number, i));
                    }
                    // Old entries missing from the new list get REMOVE items, after the new ones
                    // have taken free views. Example: old [A,B], new [A,C] also gives B 1 -> -1.
                    for (int i = 0; i < getDataCount(); i++) {
                        if (!list.contains(getData().get(i)))
                            action.addActionItem(new ActionItem(action, getData().get(i), i, -1));
                    }

                    break;
                case ACTION_TYPE_REMOVE:
                    AppLog.verbose(TAG, "ACTION_TYPE_REMOVE");
                    // we must know the mFrom ,mTo position !!! Find it and then
                    // compare with the old number
                    action = new Action(ACTION_TYPE_REMOVE);
                    action.mAnimation = true;

                    // Old items are walked here, so newI is the new index or -1; e.g. old [A,B,C],
                    // new [A,C] gives B 1 -> -1 (REMOVE) and C 2 -> 1 (SWITCH), while A gets no
                    // item.
                    for (int i = 0; i < getDataCount(); i++) {

                        IData data = getData().get(i);
                        int newI = list.indexOf(data);
                        AppLog.verbose(TAG, " i -> " + i + " newI -> " + newI);
                        if (i != newI) {
                            AppLog.verbose(TAG, " add -> " + data);
                            action.addActionItem(new ActionItem(action, data, i, newI));
                        }
                    }
                    break;
                case ACTION_TYPE_SWITCH:
                    AppLog.verbose(TAG, "ACTION_TYPE_SWITCH");
                    action = new Action(ACTION_TYPE_SWITCH);
                    action.mAnimation = true;
                    // Example: old [A,B], new [B,A] gives A 0 -> 1 and B 1 -> 0, both SWITCH;
                    // items that keep their index get no item and no animation.
                    for (int i = 0; i < getDataCount(); i++) {
                        IData data = getData().get(i);
                        int newI = list.indexOf(data);
                        if (i != newI) {
                            action.addActionItem(new ActionItem(action, data, i, newI));
                        }
                    }

                    break;
                // UNCHANGE leaves action null, and setDataInternal then performs nothing, though
                // the list is still stored below.
                case ACTION_TYPE_UNCHANGE:
                    // nothing to do
                    AppLog.verbose(TAG, "ACTION_TYPE_UNCHANGE");
                    break;
            }

            // Stored only after the diff, because getNumber and getData above must still see the
            // old list; from here on getDataCount is the new size, which perform uses to place the
            // ready view.
            setData(list);

            return action;
        }

        private void setData(List<IData> list) {

            // The same list object is cleared and refilled with the caller's items, so later
            // changes to the caller's list do not change the stored state.
            if (mList != null)
                mList.clear();
            if (mList == null)
                mList = new ActorArrayList<IData>();
            if (list != null)
                mList.addAll(list);
        }

        @Override
        public List<IData> getData() {
            return mList;
        }

        @Override
        public int getNumber(IData data) {
            // -1 when the item is absent or before the first analysis; a new item therefore gets
            // from = -1 in the MIX code.
            return mList == null ? -1 : mList.indexOf(data);
        }

        @Override
        public int getDataCount() {
            return mList == null ? 0 : mList.size();
        }

    }

    /**
     * list of actor data with helpers for duplicate checks and order-insensitive comparison
     */
    public static class ActorArrayList<T> extends ArrayList<T> {

        /**
         * Scratch list shared by every check call; it is cleared at the start of each call, so a
         * false return can leave entries in it until the next call.
         */
        static ArrayList<Object> tmp = new ArrayList<Object>();

        /**
         * @return false if the list is null or has duplicated or null items
         */
        static boolean check(List list) {
            tmp.clear();
            if (list == null)
                return false;
            for (Object item : list) {
                // contains uses equals, so two distinct objects that are equal count as a
                // duplicate.
                if (item == null || tmp.contains(item))
                    return false;
                tmp.add(item);
            }
            tmp.clear();
            return true;
        }

        /**
         * Maps each element of list to its index in this list, -1 where absent; e.g. this [A,B,C]
         * and list [C,X] give {2,-1}, and a null or empty list gives null.
         */
        public int[] getIndexArray(List list) {
            if (list == null || list.size() == 0)
                return null;
            int[] indexes = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                indexes[i] = indexOf(list.get(i));
            }
            return indexes;
        }

        /**
         * Swaps two elements; each remove/add pair replaces one element in place, so other indexes
         * never shift. Example: [A,B,C] with (0,2) goes [B,C], [C,B,C], [C,B], then [C,B,A].
         */
        public void switchActor(int first, int second) {
            T firstItem = get(first);
            T secondItem = get(second);
            if (first < second) {
                remove(first);
                add(first, secondItem);
                remove(second);
                add(second, firstItem);
            } else {
                remove(second);
                add(second, firstItem);
                remove(first);
                add(first, secondItem);
            }
        }

        /**
         * check also returns false for a null list; with no duplicates in list, equal size plus
         * containsAll means list is a reordering of this one as long as this list has no
         * duplicates either.
         */
        public boolean equalsIgnoreOrder(List list) {
            return check(list) && list.size() == size() && containsAll(list);
        }

        @Override
        public boolean equals(Object o) {
            // Element-wise comparison in order, calling get(i).equals, so it relies on this list
            // holding no null elements.
            if (!(o instanceof List) || ((List) o).size() != size())
                return false;
            for (int i = 0; i < size(); i++) {
                if (!get(i).equals(((List) o).get(i)))
                    return false;
            }
            return true;
        }
    }

    /**
     * to handle the animations
     */
    class AnimationViewOperator implements IViewOperator, AnimatorListener {

        /**
         * Collects one animator and one item per ActionItem while perform runs, plays them as one
         * AnimatorSet in start, and forwards the set's callbacks to the operator.
         */
        class AnimationAssistant implements AnimatorListener {

            final String TAG = AnimationAssistant.class.getSimpleName();

            /**
             * submit fills mAnimations and mAnimationItems in the same order, so index i of each
             * belongs to the same view.
             */
            ArrayList<Animator> mAnimations;

            ArrayList<AbstractAnimationItem> mAnimationItems;

            private Animator.AnimatorListener mAnimatorListener;

            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimatorListener != null)
                    mAnimatorListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimatorListener != null)
                    mAnimatorListener.onAnimationEnd(animation);

                // Cleared only after forwarding, because the forwarded listener reaches these
                // items through the set's animators, which hold them weakly.
                mAnimations.clear();
                mAnimationItems.clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mAnimatorListener != null)
                    mAnimatorListener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mAnimatorListener != null)
                    mAnimatorListener.onAnimationRepeat(animation);
            }

            public void setAnimatorListener(Animator.AnimatorListener listener) {
                this.mAnimatorListener = listener;
            }

            public AnimationAssistant() {
                super();
                mAnimations = new ArrayList<Animator>();
                mAnimationItems = new ArrayList<DirectorView.AnimationViewOperator.AnimationAssistant.AbstractAnimationItem>();
            }

            public void clean() {
                this.mAnimationItems.clear();
                this.mAnimations.clear();
            }

            public void add(ActorView view, RectF from, RectF to, ActionItem item) {
                add(view, from, to, item,null);
            }

            /**
             * With no class given, equal rects mean the view stays where it is and fades in from
             * alpha 0, while different rects mean it slides; any class other than the two known
             * ones yields a StillAnimation.
             */
            public <T extends AbstractAnimationItem> void add(ActorView view, RectF from, RectF to, ActionItem item,
                    Class<T> animationItemClass) {
                AppLog.verbose(TAG, "add from -> " + from + " to -> " + to);
                if (animationItemClass == null) {
                    // RectF.equals compares the four coordinates, so a view whose from and to
                    // slots share a rectangle also gets a fade rather than a slide.
                    if (from.equals(to)) {

                        animationItemClass = (Class<T>) AlphaAnimationItem.class;
                    } else {
                        animationItemClass = (Class<T>) TranslateAnimationItem.class;
                    }
                }
                if (animationItemClass == TranslateAnimationItem.class) {
                    new TranslateAnimationItem(view, item, from, to).submit();
                } else if (animationItemClass == AlphaAnimationItem.class) {
                    new AlphaAnimationItem(view, item, from).submit();
                } else {
                    new StillAnimation(view,item,from).submit();
                }
            }

            /**
             * Does nothing when no animators were collected, so neither this assistant nor the
             * action's extra listener is called; perform ends such an action itself.
             */
            public void start() {
                AppLog.verbose(TAG, "start");
                if (mAnimations.size() > 0) {
                    AnimatorSet set = new AnimatorSet();
                    set.setInterpolator(new DecelerateInterpolator());
                    set.setDuration(400L);
                    // This assistant reports the set and holds its items until it ends.
                    set.addListener(this);
                    // Only the first item's action is read; every item collected by one assistant,
                    // including the ready-view item, was built with the same Action in one perform
                    // call.
                    if(mAnimationItems.get(0).actionItem.mAction.mAnimationListener!=null){
                        set.addListener(mAnimationItems.get(0).actionItem.mAction.mAnimationListener);
                    }
                    // All views move at once, each over the set's 400 ms with the same
                    // decelerating curve.
                    set.playTogether(mAnimations);
                    set.start();
                }
            }

            /**
             * Each subclass is itself the ObjectAnimator target, and the operator's callbacks cast
             * the target back to this type to reach actionItem.
             */
            abstract class AbstractAnimationItem {

                ActorView actorView;
                ActionItem actionItem;

                public AbstractAnimationItem(ActorView actorView, ActionItem actionItem) {
                    super();
                    this.actionItem = actionItem;
                    this.actorView = actorView;
                }

                /**
                 * The animator is created by calculate at submit time, so any layout change in a
                 * subclass constructor has already happened when it is added.
                 */
                public void submit() {
                    mAnimations.add(calculate());
                    mAnimationItems.add(this);
                }

                abstract Animator calculate();

            }
                
                /**
                 * Moves the view to rectF at once and animates a property whose setter does
                 * nothing, so the view still takes part in the set and its callbacks.
                 */
                class StillAnimation extends AbstractAnimationItem {

                    public StillAnimation(ActorView actorView, ActionItem actionItem,RectF rectF) {
                        super(actorView, actionItem);
                        
                       LayoutParams params = (LayoutParams) actorView.getLayoutParams();
                       params.mRectF = rectF;
                       actorView.setLayoutParams(params);
                        
                    }

                    @Override
                    Animator calculate() {
                        // ObjectAnimator looks up setNone on this item from the property name
                        // "none".
                        return ObjectAnimator.ofFloat(this, "none", 0, 1);
                    }
                    
                    public void setNone(float p){
                        
                    }
                }

                /**
                 * Places the view at its final rect immediately and fades it in from alpha 0 to 1
                 * over the set's duration.
                 */
                class AlphaAnimationItem extends AbstractAnimationItem {

                    RectF rectF;
                    public AlphaAnimationItem(ActorView actorView, ActionItem actionItem,RectF rectF) {
                        super(actorView, actionItem);
                        this.rectF= rectF;
                        LayoutParams params = (LayoutParams) actorView.getLayoutParams();
                        params.mRectF = rectF;
                        actorView.setLayoutParams(params);
                        
                    }

                    @Override
                    Animator calculate() {
                        // The property name "alpha" is resolved to setAlpha on this item, not on
                        // the view, and setAlpha passes each value on to the view.
                        return ObjectAnimator.ofFloat(this, "alpha", 0, 1);
                    }
                    /**this function should be named the same as the set method of the target object 
                     *
                     * @param value
                     */
                    public void setAlpha(float value) {
                        actorView.setAlpha(value);
                    }

                }
            /** moves the actor view's layout rect from one position to another
             *
             */
                class TranslateAnimationItem extends AbstractAnimationItem {

                    RectF from;
                    RectF to;
                    public TranslateAnimationItem(ActorView actorView, ActionItem actionItem, RectF from, RectF to) {
                        super(actorView, actionItem);
                        this.from = from;
                        this.to = to;
                    }

                    @Override
                    Animator calculate() {
                        // Animates a fraction from 0 to 1; setParams turns each fraction into a
                        // rect between from and to.
                        return ObjectAnimator.ofFloat(this, "params", 0, 1);
                    }

                    RectF scaleRectF(RectF from, RectF to, float scaleFactor) {
                        // A fraction outside 0 to 1 is refused; the animator here runs from 0 to
                        // 1.
                        if (scaleFactor < 0 || scaleFactor > 1)
                            throw new RuntimeException("scaleFactor must be in [0 - 1]");

                        // Linear interpolation of each edge; e.g. from (0,0,100,100) to
                        // (100,0,200,100) at 0.5 gives (50,0,150,100).
                        RectF newRectF = new RectF(from);
                        newRectF.left += (to.left - from.left) * scaleFactor;
                        newRectF.top += (to.top - from.top) * scaleFactor;
                        newRectF.right += (to.right - from.right) * scaleFactor;
                        newRectF.bottom += (to.bottom - from.bottom) * scaleFactor;
                        return newRectF;
                    }

                    /**
                     * setLayoutParams on every frame makes the view measured and laid out again,
                     * so onMeasure and onLayout pick up the new rect.
                     */
                    public void setParams(float p) {
                        LayoutParams sLp = (LayoutParams) actorView.getLayoutParams();
                        sLp.mRectF = scaleRectF(from, to, p);
                        actorView.setLayoutParams(sLp);
                    }
                }
        }

        /**
         * animation assistant for animation management
         */
        private AnimationAssistant mAnimationAssistant;

        public AnimationViewOperator() {
            super();

            mAnimationAssistant = new AnimationAssistant();
            // The operator listens to its own assistant, which forwards each set callback to it
            // before clearing its lists.
            mAnimationAssistant.setAnimatorListener(this);
        }

        /**
         * Takes a new assistant, builds one animator per item, fires the TIME_INIT callbacks,
         * then starts the set. TIME_BEFORE_ANIMATION and TIME_AFTER_ANIMATION follow from the
         * set's listener.
         */
        @Override
        public void perform(Action action) {

            AppLog.verbose(TAG, "perform");
            // configure and start the animations, in an assistant of their own, so that a set
            // still running keeps its items
            mAnimationAssistant = new AnimationAssistant();
            mAnimationAssistant.setAnimatorListener(this);
            for (ActionItem item : action.mItems) {
                AppLog.verbose(TAG, " deal with -> " + item);

                // The view is bound before this item's TIME_INIT callback, which retags a newly
                // bound view as SHOWING or a removed one as SLEEP, so later items in the same loop
                // see the updated tags.
                ActorView actorView = getOrBindActorView(item.mData);
                AppLog.verbose(TAG, " view -> " + actorView);
                item.mActorView = actorView;
                RectF toRectF = getRectFByNumber(item.mTo);

                // ready and sleeping views start at their target position
                if (actorView.getTag().equals(ACTOR_TAG_READY)) {
                    RectF fromRectF = DirectorView.getRectFByNumber(item.mTo);
                    mAnimationAssistant.add(actorView, fromRectF, toRectF, item);
                } else if(actorView.getTag().equals(ACTOR_TAG_SLEEP)){
                    RectF fromRectF = DirectorView.getRectFByNumber(item.mTo);
                    mAnimationAssistant.add(actorView, fromRectF, toRectF, item);
                }else {
                    // A view already showing slides from its old slot; an item whose to is -1
                    // slides toward ZeroRectF, shrinking at the top-left corner.
                    RectF fromRectF = getRectFByNumber(item.mFrom);
                    mAnimationAssistant.add(actorView, fromRectF, toRectF, item);
                }

                onActorChange(item, TIME_INIT);
            }

            /**
             * move the ready actorView behind the displaying ones
             */
            if (action.mType == ACTION_TYPE_ADD || action.mType == ACTION_TYPE_MIX || action.mType == ACTION_TYPE_REMOVE) {
                // This runs after the TIME_INIT callbacks, so a ready view already taken for new
                // data is SHOWING by now and only a leftover ready view moves; displayCount is
                // already the new list size because analysis stored the list.
                int count = getChildCount();
                int displayCount = mDataAnalysisCenter.getDataCount();
                for (int i = 0; i < count; i++) {
                    ActorView view = (ActorView) getChildAt(i);
                    if (view.getTag().equals(ACTOR_TAG_READY)) {
                        DirectorView.LayoutParams lp = (LayoutParams) view.getLayoutParams();
                        // Null data keeps onSwitch from running; when the ready view holds a slot
                        // number, the item type is SWITCH and TIME_BEFORE_ANIMATION assigns it
                        // slot displayCount, e.g. slot 3 after a list of three.
                        ActionItem item = new ActionItem(action, null, lp.getNumber(), displayCount);
                        item.mActorView = view;
                        // This item gets no TIME_INIT callback, but TIME_BEFORE_ANIMATION and
                        // TIME_AFTER_ANIMATION reach it through the set's animators.
                        mAnimationAssistant.add(view, lp.mRectF, getRectFByNumber(displayCount), item);
                        // Only the first ready child found is moved.
                        break;
                    }
                }
            }
            // The action-level TIME_INIT sets mLayouting, so setData calls made from here on are
            // held until the action ends.
            onActorsChange(action, TIME_INIT);
            // With nothing to animate, as for a first empty list, the action ends at once.
            if (mAnimationAssistant.mAnimations.isEmpty())
                onActorsChange(action, TIME_AFTER_ANIMATION);
            mAnimationAssistant.start();
        }

        /**
         * Runs once for the whole set; the action-level TIME_BEFORE_ANIMATION fires once, before
         * the per-item callback of the first animator, and then each item follows in set order.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            AppLog.error(TAG, "onAnimationStart");
            Action action = null;
            // The set's own animators lead to its items, whatever action was performed since.
            for (Animator child : ((AnimatorSet) animation).getChildAnimations()) {
                // Every child is an ObjectAnimator created by an item's calculate with that item
                // as target, so both casts hold for sets built by the assistant.
                AnimationAssistant.AbstractAnimationItem item = (AnimationAssistant.AbstractAnimationItem) ((ObjectAnimator) child).getTarget();
                if (item.actionItem != null) {
                    if (action == null) {
                        action = item.actionItem.mAction;
                        onActorsChange(action, TIME_BEFORE_ANIMATION);
                    }
                    onActorChange(item.actionItem, TIME_BEFORE_ANIMATION);
                }
            }
        }

        /**
         * Items get TIME_AFTER_ANIMATION before the action does, so per-view changes such as a
         * removed view going GONE are in place when onActorsChange sorts z-order and may build the
         * add button.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            AppLog.error(TAG, "onAnimationEnd");
            Action action = null;
            for (Animator child : ((AnimatorSet) animation).getChildAnimations()) {
                AnimationAssistant.AbstractAnimationItem item = (AnimationAssistant.AbstractAnimationItem) ((ObjectAnimator) child).getTarget();
                if (item.actionItem != null) {
                    if (action == null)
                        action = item.actionItem.mAction;

                    onActorChange(item.actionItem, TIME_AFTER_ANIMATION);
                }
            }

            if (action != null) {
                onActorsChange(action, TIME_AFTER_ANIMATION);
            }

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling or repeating the set is treated as an error and throws instead of
            // reaching onAnimationEnd.
            throw new RuntimeException("Animation can not onAnimationCancel !!!");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            throw new RuntimeException("Animation can not onAnimationRepeat !!!");
        }

    }

    /**
     * called when an action is set up, before the animation starts
     */
    public static final int TIME_INIT=81;
    /**
     * will be called before perforn animation ,that means nothing has triggered
     */
    public static final int TIME_BEFORE_ANIMATION=82;
    /**
     * will be called after the animation has finished
     */
    public static final int TIME_AFTER_ANIMATION=83;
    
    /**
     * OBJECT-VIEW relation data <br>
     * ONLY an actorView bound to one dataObj has its place in this map
     */
    private HashMap<ActorView.IData, ActorView> mDataViewMap = new HashMap<ActorView.IData, ActorView>();
    
    /** temporary list used when reordering child views */
    private ArrayList<ActorView> mTmp = new ArrayList<ActorView>();
    
    /**
     * MEMBER FIELDS
     */
    
    private Runnable mDelayedRunnable = null;
    /**
     * Pending debounced setData task; it is replaced by each setData call outside an animation and
     * set back to null once it applies its list.
     */
    private SetDataRunnable mSetDataRunnable = null;
    /**
     * True from an action's TIME_INIT until its TIME_AFTER_ANIMATION; while true, setData only
     * records a retry in mDelayedRunnable.
     */
    private boolean mLayouting = false;
    
    /**
     * data of the actors whose players are currently living
     */
    private ArrayList<IData> mLivingActors=new ArrayList<IData>();
    /**
     * what to do  with livings {@link ActorView}
     */
    private ICallback mCallback;
    
    /** CALLBACK for living actor change...
     * 
     *
     */
    public interface ICallback{
     /**
      * Receives the live mLivingActors list itself, which changes on each later player event.
      */
     public void onLivingActorsChange(List<IData> livings);   
    }
    /***
     * return the data of the living actors owned by {@link DirectorView}
     * @return
     */
    public ArrayList<IData> getLivingActors(){
        return mLivingActors;
    }
   /**
    * Hook to help maintain the living actors
    */
    
    protected void addLivingActor(ActorView actorView) {
        AppLog.verbose(TAG, "addLivingActor");
        // Remove before add keeps each data item at most once and moves it to the end, so the list
        // runs from oldest to newest connection.
        mLivingActors.remove(actorView.getData());
        mLivingActors.add(actorView.getData());
        if(mCallback!=null)mCallback.onLivingActorsChange(mLivingActors);
    }
    
    protected void removeLivingActor(ActorView actorView) {
        AppLog.verbose(TAG, "removeLivingActor");
        // Removing data that is not in the list leaves it unchanged, but the callback still fires.
        mLivingActors.remove(actorView.getData());
        if(mCallback!=null)mCallback.onLivingActorsChange(mLivingActors);
    }
    
    public void setCallback(ICallback iCallback){
        this.mCallback = iCallback;
    }
    
    
    
    
    /**
     * CONSTRUCTORS
     */
    public DirectorView(Context context) {
        super(context);

        init(context, null);
    }

    protected ActorView produceActor() {
        AppLog.verbose(TAG, "produceActor");

        final ActorView actorView = new ActorView(getContext());
        // The WRAP_CONTENT sizes have no effect; size and position come from the slot rect in
        // onMeasure and onLayout.
        actorView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is the item's index set by setDataInternal, so clicks on the main
                // view, number 0, do nothing and only backup views react.
                int number = actorView.getData().getNumber();
                AppLog.verbose(TAG, "ActorView" + number + " onClick  ");

                if (number > 0) {
                    // A showing view toggles its control view; before one is shown, the control
                    // views of other showing children are dismissed, so one control view is open
                    // at a time. The loop starts at child index 1, so the first child is not
                    // checked.
                    if (actorView.getTag().equals(ACTOR_TAG_SHOWING)) {
                        if(actorView.getControlView().getVisibility()==View.VISIBLE)  {
                            actorView.getControlView().dismiss(false);
                        }else{
                            //should dismiss other controlview
                            int count = DirectorView.this.getChildCount();
                            for(int i=1;i<count;i++){
                                ActorView view = (ActorView) DirectorView.this.getChildAt(i);
                                if(view.getTag().equals(ACTOR_TAG_SHOWING)){
                                    view.getControlView().dismiss(false);
                                }
                            }
                            
                            actorView.getControlView().show();
                        }
                        
                        
                    } else if(actorView.getTag().equals(ACTOR_TAG_PREVIEWING)){
                        // Clicking a previewing view returns it to its own slot.
                        DirectorView.this.stopPreview(actorView);
                       
                        
                    }
                }

            }

        });
        actorView.mExtraInfoSmall.getZoomBtn().setOnClickListener(new OnClickListener() {
            
           
            @Override
            public void onClick(View v) {
                // The zoom button opens the preview for this view.
                DirectorView.this.startPreview(actorView);
             
                
            }
        });
        
      actorView.setOnDoubleClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Acts only on backup views whose preview button is visible, and reuses the click
                // and zoom handlers, so a double click toggles the preview.
                if(actorView.getData().getNumber()>0&&actorView.mExtraInfoSmall.mPreviewBtn.getVisibility()==View.VISIBLE){
                    if(actorView.getTag().equals(ACTOR_TAG_PREVIEWING)){
                        actorView.performClick();
                    }else{
                        actorView.mExtraInfoSmall.getZoomBtn().performClick();
                    }
                    
                }
            }
        });
      
         


        return actorView;
    }

    /**
     * One-item action from the view's current slot to slot 0; the view slides over the main rect
     * and is brought to front at TIME_BEFORE_ANIMATION, so the main view stays behind it.
     */
    public void startPreview(ActorView view){
        Action action = new Action(ACTION_TYPE_PREVIEW_START);
        action.addActionItem(new ActionItem(action, view.getData(), mDataAnalysisCenter.getNumber(view.getData()), 0,ACTION_TYPE_PREVIEW_START));
       mViewOperator.perform(action);
    }
    
    public void stopPreview(ActorView view){
        Action action = new Action(ACTION_TYPE_PREVIEW_FINISH);
        // Reverse move from slot 0 back to the view's index in the data list; the preview never
        // renumbered the view's LayoutParams, only its rect.
        action.addActionItem(new ActionItem(action, view.getData(), 0,mDataAnalysisCenter.getNumber(view.getData()) ,ACTION_TYPE_PREVIEW_FINISH));
        mViewOperator.perform(action);
        
    }
    
   /**
    * Ends each previewing view with its own action and posts runnable 600 ms after that action's
    * set ends; with no previewing view the runnable is not run at all.
    */
   public void stopPreviewWithRunnable(final Runnable runnable){
        int count = getChildCount();
        for(int i=0;i<count;i++){
            final ActorView view = (ActorView) getChildAt(i);
            if(view.getTag().equals(ACTOR_TAG_PREVIEWING)){
              Action action = new Action(ACTION_TYPE_PREVIEW_FINISH);
              action.addActionItem(new ActionItem(action, view.getData(), 0,mDataAnalysisCenter.getNumber(view.getData()) ,ACTION_TYPE_PREVIEW_FINISH));
              action.mAnimationListener = new AnimatorListener() {
                                     
                                     @Override
                                     public void onAnimationStart(Animator animation) {
                                         
                                     }
                                     
                                     @Override
                                     public void onAnimationRepeat(Animator animation) {
                                         
                                     }
                                     
                                     @Override
                                     public void onAnimationEnd(Animator animation) {
                                         // When the runnable is a SetDataRunnable it checks for a
                                         // preview again before applying its list.
                                         DirectorView.this.postDelayed(runnable, 600L);
                                     }
                                     
                                     @Override
                                     public void onAnimationCancel(Animator animation) {
                                         
                                     }
                                 };
              mViewOperator.perform(action);
            }
        }
        
    }

    

    public ActorView getActorView(IData data) {
        return mDataViewMap.get(data);
    }

    /**
     * returns the view bound to the data, otherwise a free (sleeping or ready) view
     * 
     * @param dataObj
     * @return
     */
    protected ActorView getOrBindActorView(IData dataObj) {
        AppLog.verbose(TAG, "getOrBindActorView");
        ActorView view = null;
        // A bound view is returned whatever its tag; otherwise the scan keeps the last sleeping
        // child, and a ready child is used only when no view sleeps.
        if (mDataViewMap.containsKey(dataObj)){
            view = mDataViewMap.get(dataObj);
        }else {

            // bind one with the free views
            int childs = getChildCount();
            ActorView sleepingView = null;
            ActorView readyView = null;
            for (int i = 0; i < childs; i++) {
                View child = getChildAt(i);
                if (child.getTag().equals(ACTOR_TAG_SLEEP)) {
                    sleepingView = (ActorView) child;
                }else if(child.getTag().equals(ACTOR_TAG_READY)){
                    readyView = (ActorView) child;
                }
               
            }
            view = sleepingView!=null?sleepingView:readyView;
        }

        // Reached when the data is unbound and no child is tagged SLEEP or READY.
        if (view == null) {
            throw new RuntimeException("Internal error ,can not found the actorView !!!");
        }
        return view;
    };

    /**
     * onActorsChange
     * 
     * @param action
     * @param time 
     */
    public void onActorsChange(Action action, int time) {
        AppLog.verbose(TAG, "onActorsChange -> " + action + " time -> "+time);
        switch (action.mType) {
            case ACTION_TYPE_ADD:
            case ACTION_TYPE_MIX:
                // For ADD and MIX the z-order is sorted before the animation and the add button is
                // rebuilt after it; REMOVE and SWITCH do both after the animation, and preview
                // actions do neither.
                if (time == TIME_BEFORE_ANIMATION) {
                    checkZOrderAndAddBtn(true, false);
                }else if(time == TIME_AFTER_ANIMATION){
                    checkZOrderAndAddBtn(false, true);
                }
                break;
            case ACTION_TYPE_REMOVE:
                if(time == TIME_AFTER_ANIMATION){
                    checkZOrderAndAddBtn(true, true);
                }
                break;
            case ACTION_TYPE_SWITCH:
                if(time == TIME_AFTER_ANIMATION){
                    checkZOrderAndAddBtn(true, true);
                }
                break;
            default:
                break;
        }
        // The listener is told after the internal work, at every time value and for every action
        // type.
        if(mListener!=null)mListener.onActorRoleChange(action,time);
        // Only the last held setData survives; it is posted rather than run, so it starts after
        // this callback and the rest of the animation end have finished.
        if(time==TIME_INIT) mLayouting = true;
        else if(time==TIME_AFTER_ANIMATION){
             mLayouting = false;
             if(mDelayedRunnable!=null){
                 this.post(mDelayedRunnable);
                 mDelayedRunnable=null;
             }
         } 
    }

    /**
     * brings the ready, sleeping, previewing and backup views to front and,
     * if no ready view exists, turns the last free view into the ready one
     */
    protected void checkZOrderAndAddBtn(boolean bringToFront, boolean addButton) {
        AppLog.verbose(TAG, "checkZOrderAndAddBtn");
        // With both flags false nothing is done, which is how onActorsChange skips the times that
        // need no work.
        if (addButton || bringToFront) {
            int count = getChildCount();
            mTmp.clear();
            ActorView preActorView = null;
            boolean findReadyView = false;

            for (int i = 0; i < count; i++) {
                ActorView actorView = (ActorView) getChildAt(i);
                   
                // READY, SLEEP and PREVIEWING views are collected in child order, SHOWING views
                // only when their number is above 0; the main view, number 0, is left out and so
                // ends up below all collected ones.
                if (actorView.getTag().equals(ACTOR_TAG_READY)) {
                    findReadyView = true;
                    mTmp.add(actorView);
                    
                } else if (actorView.getTag().equals(ACTOR_TAG_SHOWING)) {
                    if (mDataAnalysisCenter.getNumber(actorView.getData())>0) {
                        mTmp.add(actorView);
                    }
                    
                } else {
                    mTmp.add(actorView);
                    // preActorView ends as the last child that is neither ready nor showing, i.e.
                    // a sleeping or previewing view.
                    preActorView = actorView;
                }
            }

           

            // add button
            if (addButton && !findReadyView && preActorView != null) {
                AppLog.verbose(TAG, " recreate add button ? !! ");
                preActorView.setViewMode(ActorView.MODE_ADD_BUTTON_MASK);
                // The ready view takes the slot right after the data, e.g. three data items put it
                // in slot 3.
                int index = mDataAnalysisCenter.getDataCount();
                // by testing , it will be fine just to reuse the old layout parameters
                LayoutParams lp = (LayoutParams) preActorView.getLayoutParams();
                lp.assignNumber(index);
                preActorView.setLayoutParams(lp);
                preActorView.setTag(ACTOR_TAG_READY);

                // from and to are the same slot, so perform builds a fade-in in place rather than
                // a slide.
                final Action action = new Action(ACTION_TYPE_ANIMATION); 
                final ActionItem item = new ActionItem(action, null,lp.getNumber(), index);
                item.mActorView=preActorView;
                action.addActionItem(item);
                /***set visibility before animation !*/
                this.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Posted before onActorsChange posts any held setData, so the fade-in
                        // action starts first, sets mLayouting again, and that setData is held
                        // once more until the fade-in ends.
                        item.mActorView.setVisibility(View.VISIBLE);
                        mViewOperator.perform(action);
                    }
                });
              

            }
            // Each bringToFront moves a view to the top, so the collected views keep their
            // relative order and all end above the views left out.
            if(bringToFront)  for(View t:mTmp){
                AppLog.verbose(TAG, "actorView -> "+t);
                t.bringToFront();
            }
            mTmp.clear();
        }

    }

   
    
    public boolean hasPreviewActorView(){
       return getPreviewingActorView()!=null;
       
    }
    
    
    /**
     * Returns the first child tagged PREVIEWING, or null when there is none.
     */
    public ActorView getPreviewingActorView(){
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if(getChildAt(i).getTag().equals(ACTOR_TAG_PREVIEWING)){
                return(ActorView) getChildAt(i);
            }
        }
       return null;
    }
    
   
    
   
    
    
    /**
     * onActorChange
     * used for performing really
     * @param item
     * @param time
     */
    public void onActorChange(ActionItem item, int time) {
        AppLog.verbose(TAG, "onActorChange");
        ActorView actorView = item.mActorView;

        // The LayoutParams object is read once and changed in place by assignNumber below.
        DirectorView.LayoutParams lp = (LayoutParams) actorView.getLayoutParams();

        switch (item.getItemActionType()) {

            case ACTION_TYPE_ADD:

                // Binding at TIME_INIT, before perform handles the next item, keeps later items of
                // the same action from choosing this view as a free one.
                if (time == TIME_INIT) {
                    actorView.setTag(ACTOR_TAG_SHOWING);
                    mDataViewMap.put(item.mData, actorView);
                    actorView.setVisibility(View.VISIBLE);
                    
                    
                } else if (time == TIME_BEFORE_ANIMATION) {
                   // The number is assigned when the animation begins; the rect set here is then
                   // overwritten by the animator's frames, which end on the same target rect.
                   lp.assignNumber(item.mTo);

                }
                actorView.onAdd(item,time);
                break;
            case ACTION_TYPE_REMOVE:
                if (time == TIME_INIT) {
                    // Tagged SLEEP at once so a later binding can reuse the view, but it stays
                    // visible during the animation and is hidden only at TIME_AFTER_ANIMATION.
                    actorView.setTag(ACTOR_TAG_SLEEP);
                    mDataViewMap.remove(item.mData);
                } else if (time == TIME_AFTER_ANIMATION) {
                    actorView.setVisibility(View.GONE);
                    
                
                }
                actorView.onRemove(item,time);
                break;
            case ACTION_TYPE_SWITCH:
                if (time == TIME_INIT) {
                    // A view moving into the main slot is made visible if it was hidden, e.g. by
                    // VIEW_MODE_CLEAR_BACKUP.
                    if(item.mTo == 0 && actorView.getVisibility()!=View.VISIBLE){
                        actorView.setVisibility(View.VISIBLE);
                    }
                } else if(time==TIME_BEFORE_ANIMATION) {
                    // bring the other backup views in front of the switched one
                    lp.assignNumber(item.mTo);
                    // Collects showing and ready views in a slot above 0 other than this one;
                    // bringing them to front draws them above the moving view, including one
                    // moving into slot 0.
                    mTmp.clear();
                    int count = getChildCount();
                    for(int i=0;i<count;i++){
                        final ActorView view= (ActorView) getChildAt(i);
                        
                        if(view.getTag().equals(ACTOR_TAG_SHOWING) || view.getTag().equals(ACTOR_TAG_READY)){
                            LayoutParams layoutParams= (LayoutParams) view.getLayoutParams();
                            if(layoutParams.mNumber > 0)
                             if(view!=actorView) 
                                 mTmp.add(view);
                        }
                    }
                    if(mTmp.size()>0){
                       for(View t:mTmp)t.bringToFront();
                    mTmp.clear();}
                }
                
                // mData is null for the ready-view and add-button items, which only move and get
                // no onSwitch call.
                if(item.mData!=null){
                    actorView.onSwitch(item,time);
                }
                break;
            // The view is not renumbered, so its LayoutParams keep the backup slot number while
            // the rect moves to slot 0.
            case ACTION_TYPE_PREVIEW_START:
                if(time==TIME_INIT){
                    actorView.setTag(ACTOR_TAG_PREVIEWING);
                }else if(time==TIME_BEFORE_ANIMATION){
                    actorView.bringToFront();
                }
                actorView.onPreviewStart(item, time);
                // refresh the main actor view
                getActorView(mDataAnalysisCenter.getData().get(0)).updateView();
                break;
            case ACTION_TYPE_PREVIEW_FINISH:
                if(time==TIME_INIT){
                    actorView.setTag(ACTOR_TAG_SHOWING);
                }
                
                actorView.onPreviewStop(item, time);
                getActorView(mDataAnalysisCenter.getData().get(0)).updateView();
                 break;
            default:
                // nothing to do !
                break;
        }
       
    }

    public void setActorRoleChangeListener(IOnActorRoleChange listener) {
        this.mListener = listener;

    }
    /** cancle-able runnable
     * 
     *
     */
    private abstract class CancelableRunnable implements Runnable{
        /**
         * Once false, run does nothing, even if the runnable is still queued or posted again
         * later.
         */
        private boolean mSwitch = true;
        public void cancel(){
            this.mSwitch = false;
        }
        
        @Override
        public void run() {
           if (mSwitch) {
            onRun();
        }
        }
        
        public abstract void onRun();
    }
    
    class SetDataRunnable extends CancelableRunnable{

        /**
         * 300 ms debounce: lists arriving closer together than this apply only the last one.
         */
        public static final long DELAY = 300l;
        private List<IData> mList;
        
        public SetDataRunnable(List<ActorView.IData> list) {
            super();
            mList = list;
        }

        @Override
        public void onRun() {
         // With a preview open the list is not applied yet; the preview is closed and this same
         // runnable runs again 600 ms after that animation ends. mSetDataRunnable stays set
         // meanwhile, so a newer setData can still cancel it.
         if(hasPreviewActorView())  {
             DirectorView.this.stopPreviewWithRunnable(this);
         }else{
             // setDataInternal numbers, diffs and starts the animation in one pass on this thread.
             DirectorView.this.setDataInternal(mList);
             mSetDataRunnable = null;
         }
            
        }
        
    }
    
    class NotifyDataSetChangeRunnable extends CancelableRunnable{

        /**
         * 400 ms debounce for refreshing the showing views.
         */
        public static final  int DELAY = 400;
        @Override
        public void onRun() {
            int count = DirectorView.this.getChildCount();
            /**
             * won't do anything to the readyview
             * because it is designed not take part in give datas
             */
            for(int i=0;i<count;i++){
                ActorView actorView = ((ActorView)DirectorView.this.getChildAt(i));
                // Only bound views are refreshed; ready and sleeping ones carry no current data.
                if(actorView.getTag().equals(ACTOR_TAG_SHOWING)){
                actorView.updateView();
                }
                    
            }
            // Cleared so the next notifyDataSetChanged has nothing to cancel.
            mNotifyDataSetChangedRunnable = null;
        }
        
        
    }
    

    public DirectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DirectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Both collaborators exist before any child is added, and the click handlers and setData
        // reach them through these fields.
        mDataAnalysisCenter = new SimpleDataAnalysisCenter();

        mViewOperator = new AnimationViewOperator();

        /**
         * init background view
         */
        
        for (int i = 0; i < 4; i++) {
            // Each pooled view starts tagged SLEEP and GONE, so it is skipped by measure and
            // layout until an action binds it.
            final ActorView actorView = produceActor();
            actorView.setTag(ACTOR_TAG_SLEEP);
            actorView.setVisibility(GONE);
            addView(actorView);

            // A successful connection adds the view's data to the living list, while a failed
            // connection, a network error or a finished stream removes it, each time notifying
            // mCallback.
            actorView.addPlayerCallback(new LivePlayer.LivePlayerDelegate() {

                @Override
                public void onEventCallback(int event, String info) {
                    switch (event) {
                        case LivePlayer.YIPLAYER_STATUS_CONNECT_SUCCESS:
                            DirectorView.this.addLivingActor(actorView);
                            break;
                        case LivePlayer.YIPLAYER_STATUS_CONNECT_FAILED:
                        case LivePlayer.YIPLAYER_STATUS_NETWORK_EXCEPTION:
                            DirectorView.this.removeLivingActor(actorView);
                            break;
                        case LivePlayer.YIPLAYER_STATUS_PLAY_FINISHED:
                            DirectorView.this.removeLivingActor(actorView);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    /**
     * measure sub views
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; each child that is not GONE is
        // then measured to exactly its slot rect size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        View child;
        LayoutParams lp;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                int childWidthSpec;
                int childHeightSpec;
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width(), MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height(), MeasureSpec.EXACTLY);

                child.measure(childWidthSpec, childHeightSpec);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            ActorView child = (ActorView) getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Positions come straight from the rect relative to this view, and l, t, r and b
                // are not used.
                child.layout(lp.left(), lp.top(), lp.right(), lp.bottom());
                
            }
        }
    }

    /**
     * listener callback when Action
     */
    public IOnActorRoleChange mListener;
    /**
     * mDataAnalysisCenter center implementation
     */
    public IDataAnalysisCenter mDataAnalysisCenter;
    /**
     * mViewOperator implementation
     */
    private IViewOperator mViewOperator;
    /**
     * the runnable to be post notify the change
     */
    private NotifyDataSetChangeRunnable mNotifyDataSetChangedRunnable;
    
    /**
     * schedules a refresh of the showing actor views, replacing a pending one
     */
  protected void notifyDataSetChanged() {
        // Debounces refresh requests by 400 ms; a pending one is cancelled and replaced, so only
        // the last call in the window refreshes.
        AppLog.verbose(TAG, "notifyDataSetChanged");
        if (mNotifyDataSetChangedRunnable != null) {
            AppLog.error(TAG, "\t task is scheduled already .");
            mNotifyDataSetChangedRunnable.cancel();
            this.removeCallbacks(mNotifyDataSetChangedRunnable);
            
            mNotifyDataSetChangedRunnable = null;
        }
        mNotifyDataSetChangedRunnable = new NotifyDataSetChangeRunnable();
        postDelayed(mNotifyDataSetChangedRunnable,NotifyDataSetChangeRunnable.DELAY);
    }

    /**
     * setData
     * 
     * @param list
     */
    public void setData(List<IData> list) {
        AppLog.verbose(TAG, "setData");
        /** if in layouting , 
         * post it until layout over for too many animations delayed
         */
        if(mLayouting){
            // During an animation only the latest list is kept; onActorsChange posts it at
            // TIME_AFTER_ANIMATION, when this method runs again and takes the debounced path.
            AppLog.verbose(TAG, " \t busy ,waiting ...");
            mDelayedRunnable = new Runnable(){

                @Override
                public void run() {
                   setData(list);
                }
                
            };
        }else{
            // Cancelling the pending task means rapid calls, e.g. three lists 100 ms apart, apply
            // only the last one, 300 ms after it arrived.
            if(this.mSetDataRunnable!=null){
                AppLog.verbose(TAG, "\t cancel delayed runnable ...");
                this.removeCallbacks(mSetDataRunnable);
                mSetDataRunnable.cancel();
                mSetDataRunnable=null;
            }
            AppLog.verbose(TAG, "\t schedule the task ...");
            mSetDataRunnable = new SetDataRunnable(list);
            postDelayed(mSetDataRunnable, SetDataRunnable.DELAY);
        }
    }
/**
 * assigns the numbers and performs the resulting action
 * @param list
 */
    private void setDataInternal(List<IData> list) {
        AppLog.error(TAG, "setDataInternal");
        // do number value work in seperate
        for (int i = 0; i < list.size(); i++) {
            // Each item's number becomes its index before analysis, so the first item is number 0,
            // the main slot that the click handlers test for.
            list.get(i).setNumber(i);
        }
        Action action = mDataAnalysisCenter.analysis(list);
        if (action != null) {
            mViewOperator.perform(action);
        }
    }

    /**
     * These overrides give every child this class's LayoutParams, which onMeasure, onLayout and
     * the actions cast to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams((LayoutParams) p);
    }

    public static RectF getRectFByNumber(int number) {
        // Negative numbers, such as -1 for a removed item, map to the shared zero rect at the
        // top-left corner.
        return number < 0 ? ZeroRectF : ViewConstant.getActorLayoutInfo(number);
    }

    /**
     * applies the view mode flags to every child actor view
     */
    public void setViewMode(int mode) {
        AppLog.verbose(TAG, "setViewMode -> "+mode);
        for (int i = 0; i < getChildCount(); i++) {
           
            final ActorView actorView  = (ActorView) this.getChildAt(i);
            LayoutParams lp = (LayoutParams) actorView.getLayoutParams();
            // The NORMAL bit wins: when it is set the CLEAR bits are ignored, e.g. mode 6 behaves
            // as 2.
            if ((mode & VIEW_MODE_NORMAL) > 0) {
                if (actorView.getTag().equals(ACTOR_TAG_SLEEP)) {
                    actorView.setVisibility(View.GONE);
                } else if(actorView.getTag().equals(ACTOR_TAG_SHOWING)){
                    actorView.setViewMode(ActorView.MODE_UNCLEAR_MASK);
                    actorView.setVisibility(View.VISIBLE);
                }else {
                    actorView.setVisibility(View.VISIBLE);
                }
            } else {
                // CLEAR_BACKUP hides every child except showing views in slot 0 or below;
                // INVISIBLE keeps their layout space, unlike GONE.
                if ((mode & VIEW_MODE_CLEAR_BACKUP) > 0) {
                    if (actorView.getTag().equals(ACTOR_TAG_SHOWING)) {
                        if( lp.mNumber > 0){
                            actorView.setVisibility(View.INVISIBLE);
                        }
                    } else if (actorView.getTag().equals(ACTOR_TAG_SLEEP)) {
                        actorView.setVisibility(View.INVISIBLE);
                    } else{
                       actorView.setVisibility(View.INVISIBLE);
                    }
                }
                // CLEAR_MAIN sets the clear mask on every showing view, whatever its slot; it can
                // be combined with CLEAR_BACKUP, e.g. mode 12.
                if ((mode & VIEW_MODE_CLEAR_MAIN) > 0) {
                   
                   if (actorView.getTag().equals(ACTOR_TAG_SHOWING)) {
                       actorView.setViewMode(ActorView.MODE_CLEAR_MASK);
                    } 
                }
            }
        }

    }
  
   /**
     * work for listen   actor position change ,causes like mix , switch ect
     *
     */
    public interface IOnActorRoleChange{
        /**
         * when switch actor occurs , it is used to groups some like initialization work
         * 
         * @param action
         * @param time
         *            one of {@link DirectorView#TIME_INIT},
         *            {@link DirectorView#TIME_BEFORE_ANIMATION},
         *            {@link DirectorView#TIME_AFTER_ANIMATION}
         */
        public void onActorRoleChange(Action action, int time);
    }
    
}
