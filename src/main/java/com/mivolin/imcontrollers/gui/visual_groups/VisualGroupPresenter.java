/*
 * Presenter for the visual-group list, kept as one shared instance, that caches the groups of the
 * current system key and passes display data to a bound view. setSystemKey must be called before
 * bindView; while the key is still the sentinel, bindView stores the view but shows nothing.
 * Create, remove and move each follow the same path: write through VisualGroupManager, reload and
 * re-sort mVisualGroups with updateVisualGroups, then update the view if one is bound. Exceptions
 * thrown by view calls are only logged.
 */
package com.mivolin.imcontrollers.gui.visual_groups;

import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.visual_group.ui.VisualGroupDataUi;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class VisualGroupPresenter implements IVisualGroupsPresenter{
    private static final String TAG_LOG = "cVisualGroupPresenter ";
    private static final String TAG     = "1m_cVisualGroupPresenter";

    private static final String DIVIDER_CONTROLLERS_ALIASES         = ", ";
    private static final String NULL_KEY_OF_SYSTEM                  = "UNDEFINED0SYSTEM0KEY";

    /**
     * Created lazily in the synchronized getInstance, so every caller shares the same key, cached
     * groups and bound view.
     */
    private static VisualGroupPresenter mInstance;

    /**
     * Null while unbound; each view call checks it first, so the model is still changed when no
     * view is attached.
     */
    private IVisualGroupView mView;

    /**
     * Replaced as a whole on each reload, never edited in place; index lookups in the move methods
     * read this list.
     */
    private ArrayList<VisualGroup> mVisualGroups;
    private String mSystemKey;

    private VisualGroupPresenter(){
        // The sentinel makes bindView and updateVisualGroups skip loading until a real key is set.
        mSystemKey = NULL_KEY_OF_SYSTEM;
        mVisualGroups     = new ArrayList<>();
    }

    public static synchronized VisualGroupPresenter getInstance(){
        if(mInstance == null){
            mInstance = new VisualGroupPresenter();
        }
        return mInstance;
    }

    @Override
    public void setSystemKey(String systemKey) {
        mSystemKey = systemKey;
    }

    @Override
    public void bindView(IVisualGroupView view) {
        mView = view;

        if(mSystemKey.equals(NULL_KEY_OF_SYSTEM))
            return;

        updateVisualGroups();

        ArrayList<VisualGroupDataUi> visualGroupsData =   VisualGroupHelper.createVisualGroupData(mVisualGroups, DIVIDER_CONTROLLERS_ALIASES);
        if(mView != null){
            try{
                mView.showVisualGroups(visualGroupsData);
            }
            catch(Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "bindView() Exception = " + e);
            }
        }
    }

    @Override
    public void unbindView() {
        mView = null;
    }

    @Override
    public void createVisualGroup() {
        // The new group is looked up by its returned key after the reload, not taken from the
        // manager call itself.
        String newVisualGroupKey = VisualGroupManager.getInstance().createVisualGroupAndReturnItsKey(mSystemKey);
        updateVisualGroups();
        VisualGroup newVisualGroup = VisualGroupHelper.getVisualGroupByKey(mVisualGroups, newVisualGroupKey);
        // If the reloaded list has no group with that key, the view is left as it was.
        if(newVisualGroup == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createVisualGroup() RETURN, newVisualGroup = NULL");
            return;
        }

        String controllersAliases = VisualGroupHelper.getControllersAliasesAsString(newVisualGroup.items,DIVIDER_CONTROLLERS_ALIASES);
        // Controller aliases are joined with ", " in the same way bindView builds the full list.
        VisualGroupDataUi newVisualGroupUi = new VisualGroupDataUi(newVisualGroup.key, newVisualGroup.name,controllersAliases );
        if(mView != null){
            try{
                mView.addVisualGroupToEnd(newVisualGroupUi);
            }
            catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createVisualGroup() Exception = " + e);
            }
        }
    }

    @Override
    public void removeVisualGroups(Collection<String> keysOfGroups) {
        VisualGroupManager.getInstance().removeVisualGroups(keysOfGroups);
        updateVisualGroups();

        LinkedHashSet<String> keysOfExistedGroups = VisualGroupHelper.getKeysOfGroups_Set(mVisualGroups);
        // A copy of the request is made so removeAll does not change the caller's collection.
        Set<String> keysOfRemovedGroups = new   HashSet<>(keysOfGroups);

        // Only keys that are gone after the reload are sent to the view. For example, if {a, b} is
        // requested and b still exists, the view is told to remove only {a}.
        keysOfRemovedGroups.removeAll(keysOfExistedGroups);

        if(mView != null) {
            try{
                mView.removeViewsOfGroups(keysOfRemovedGroups);
            }
            catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeVisualGroups() Exception = " + e);
            }
        }
    }

    @Override
    public void onGroupMove(int fromPosition, int toPosition) {
        // A jump of 0 or 1 is a single swap. Anything larger becomes a chain of adjacent swaps.
        if(Math.abs(fromPosition - toPosition) > 1)
            onGroupMoveBySeveralPosition(fromPosition,toPosition);
        else
            onGroupMoveByOnePosition(fromPosition, toPosition);
    }

    private void onGroupMoveBySeveralPosition(int fromPosition, int toPosition){
        int diff = fromPosition - toPosition;

        int numberOfStepNeed = Math.abs(diff);

        // From 4 to 1, diff is 3, so the swaps are (4,3), (3,2) and (2,1). Each swap reloads and
        // re-sorts the list before the next one reads it by index.
        for(int i =0;i<numberOfStepNeed;i++) {
            int from;
            int to;

            if(diff > 0){
                from     = fromPosition - i;
                to       = from - 1;
            }
            else{
                from     = fromPosition + i;
                to       = from + 1;
            }

            onGroupMoveByOnePosition(from,to);
        }
    }

    private void onGroupMoveByOnePosition(int fromPosition, int toPosition){
        VisualGroup groupFrom = VisualGroupHelper.getVisualGroupByIndexInArrayList(mVisualGroups, fromPosition);
        VisualGroup groupTo   = VisualGroupHelper.getVisualGroupByIndexInArrayList(mVisualGroups, toPosition);
        // If either index gives no group, nothing is swapped or saved.
        if(groupFrom == null || groupTo == null)
            return;

        // The two groups exchange their numberForDisplay values, and both are saved so the stored
        // order matches.
        int tempNumberForDisplay       = groupFrom.numberForDisplay;

        groupFrom.numberForDisplay = groupTo.numberForDisplay;
        groupTo.numberForDisplay   = tempNumberForDisplay;

        VisualGroupManager.getInstance().saveVisualGroup(groupFrom);
        VisualGroupManager.getInstance().saveVisualGroup(groupTo);

        updateVisualGroups();
    }

    private void updateVisualGroups(){
        // With a null or sentinel key the cache becomes empty, so later lookups by key or index
        // find nothing.
        if(mSystemKey == null || mSystemKey.equals(NULL_KEY_OF_SYSTEM)){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateVisualGroups() RETURN, mSystemKey = " + mSystemKey);
            mVisualGroups = new ArrayList<>();
            return;
        }

        mVisualGroups = VisualGroupManager.getInstance().getVisualGroupsOfSystemSortedForDisplay(mSystemKey);

        Collections.sort(mVisualGroups);
    }
}
