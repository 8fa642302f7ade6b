/*
 * Builds one checkable row for a controller in a filter list. The constructor stores its inputs,
 * loads the two icons, inflates the row layout into this RelativeLayout and wires up its views.
 * Tapping the row's container flips the checked flag and swaps the icon between a checkbox mark
 * and the controller type's image. It then tells the listener which controller identifier was
 * checked or unchecked. The owner reads the result back through isChecked and
 * getControllerIdentifier.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.R;

/**
 * Вью элемнта в списке добавляемых контролеллеров
 */
public class FilterControllerItemView extends RelativeLayout {
    private static final String TAG = "1m_ControllerForAddingItemView";
    private static final String TAG_LOG = "ControllerForAddingItemView ";

    private LayoutInflater mInflater;
    private ViewGroup mParentViewGroup;
    private Controller mController;
    /**
     * Shown in place of the controller icon while the row is checked.
     */
    private Drawable mDrChecked;
    /**
     * The controller type's image, or the launcher icon when the controller, its type or the image
     * is null.
     */
    private Drawable mDrControllerIco;
    /**
     * Starts from the constructor argument and changes only in toggleChecked.
     */
    private boolean mChecked;
    private FilterControllerItemViewListener mListener;
        private View mMainView;
        /**
         * Kept so that toggleChecked can swap the icon; it is assigned in initItemImage.
         */
        private ImageView mIvIco;

        /**
         * Конструктор
         * @param context контекст приложения
         * @param inflater инфлайтор вью элемента в списке
         * @param parentViewGroup вью-контейнер, в котором находится список в который добавляется этот эдемент
         * @param controller добавляемый контроллер
         * @param checked добавлен ли контроллер в фильтр
         * @param listener подписчик на выбор контрлеера для фильтра
         */
    public FilterControllerItemView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                    Controller controller, boolean checked, FilterControllerItemViewListener listener){
        super(context);

        mInflater = inflater;
        mParentViewGroup = parentViewGroup;
        mController = controller;
        mChecked = checked;

        mListener = listener;

        // initObjects must run before initViews, because initItemImage reads both drawables.
        initObjects();
        initViews();
    }

    private void initObjects(){
        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);
        mDrControllerIco = mController!=null && mController.getType()!=null && mController.getType().getImage()!=null ?
                mController.getType().getImage() : ContextCompat.getDrawable(AppCore.getContext(), R.mipmap.ic_launcher);
    }

    private void initViews(){
        // With attachToRoot false, the parent only supplies layout params for inflation; the view
        // is then added to this item, not to the list container.
        mMainView = mInflater.inflate(R.layout.item_controller_for_adding, mParentViewGroup, false);
        addView(mMainView);

        initMainContainer();
        initControllerAliasView();
        initSummaryView();
        initItemImage();
        decorControllerItemView();
    }

    private void initMainContainer(){
        mMainView.findViewById(R.id.ll_controller_for_adding_container)
                .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked();
            }
        });
    }

    private void toggleChecked(){
        mChecked = !mChecked;
        // The icon follows the new state: going from unchecked to checked replaces the controller
        // image with the checkbox mark.
        mIvIco.setImageDrawable(mChecked? mDrChecked : mDrControllerIco);

        // The flag and icon change even when there is no listener; only the notification is
        // skipped.
        if(null != mListener) {
            if(mChecked){
                mListener.onCheckControllerItem(mController.getIdentifier());
            } else {
                mListener.onUncheckControllerItem(mController.getIdentifier());
            }
        }
    }

    private void initControllerAliasView(){
        // A null controller gives an empty title.
        String alias = mController==null? "" : mController.getAlias();
        TextView alisView = (TextView) mMainView.findViewById(R.id.tv_controller_for_adding_alias);
        alisView.setText(alias);
    }

    private void initSummaryView(){
        // The MAC is shown in upper case without colons, so aa:bb:cc:dd:ee:ff becomes
        // AABBCCDDEEFF; a null controller or MAC gives an empty line.
        String summary = mController==null || mController.getMAC()==null?
                "" : mController.getMAC().toUpperCase().replace(":", "");
        TextView summaryView = (TextView) mMainView.findViewById(R.id.tv_controller_for_adding_summary);
        summaryView.setText(summary);
    }

    private void initItemImage(){
        ImageView img = (ImageView)mMainView.findViewById(R.id.iv_controller_for_adding_ico);
        img.setImageDrawable(mChecked? mDrChecked : mDrControllerIco);

        mIvIco = img;
    }

    private void decorControllerItemView(){
        // The dimension resource in pixels, truncated to an int.
        final int MARGIN_PX = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins go on the left, right and bottom only, so stacked rows are separated by one
        // margin and the first row has no top gap.
        layoutParams.setMargins(MARGIN_PX, 0, MARGIN_PX, MARGIN_PX);
        mMainView.setLayoutParams(layoutParams);
    }

    /**
     * Получить идентификатор контроллера, заданный в конструкторе вью-элемента
     * @return Идентификатор контроллера в данном элементе
     */
    public ControllerIdentifier getControllerIdentifier(){
        // Requires the constructor to have received a non-null controller.
        return mController.getIdentifier();
    }

    /**
     * Определить чекнут ли данный элемент
     * @return результат проверки
     */
    public boolean isChecked(){
        // Reflects the constructor value plus any taps since.
        return mChecked;
    }

    /**
     * Интерфейс для подписки на события данного элемента
     */
    public interface FilterControllerItemViewListener{
        /**
         * Receives the row's controller identifier right after the row becomes checked;
         * onUncheckControllerItem is the counterpart after unchecking.
         */
        void onCheckControllerItem(ControllerIdentifier controllerIdentifier);
        void onUncheckControllerItem(ControllerIdentifier controllerIdentifier);
    }
}
