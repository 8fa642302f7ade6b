package com.mivolin.imcontrollers.gui.visual_groups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.visual_groups.visual_group_items.ControllerForAddingItemView;
import com.mivolin.imcontrollers.gui.visual_groups.visual_group_items.VisualGroupItemDataUi;
import com.mivolin.imcontrollers.gui.visual_groups.visual_group_items.VisualGroupItemsViewsListAdapter;
import com.mivolin.imcontrollers.gui.visual_groups.visual_group_items.VisualGroupParamItemViewListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Screen for editing one visual group: its name and the ordered list of its items, each pointing
 * at a controller. All edits are made on mItems, a copy of the group's items, and reach
 * VisualGroupManager only when Apply is pressed.
 */
public class VisualGroupParametersFragment extends Fragment
        implements VisualGroupParamItemViewListener {



    //      РАБОТА С АРГУМЕНТАМИ

    private static final String TAG_LOG = "cVisualGroupParametersFragment ";

    private static final String TAG = "1m_cVisualGroupParametersFragment";

    private static final String ARG_KEY_OF_VISUAL_GROUP = "key_of_visual_group";

    private static Bundle createArguments( String visualGroupKey ) {
        final Bundle bundle = new Bundle();
        bundle.putString( ARG_KEY_OF_VISUAL_GROUP, visualGroupKey );
        return bundle;
    }

    //  ключ группы визуальных компонентов, с которой работаем
    private String getGroupKeyFromArguments() {
        // Arguments are set only by newInstance; a fragment created any other way has none, and
        // this line would throw on the null Bundle.
        final Bundle bundle = getArguments();
        return bundle.getString( ARG_KEY_OF_VISUAL_GROUP );
    }



    /**
     * The group key goes through the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static VisualGroupParametersFragment newInstance( String groupKey ) {
        Bundle arguments = createArguments( groupKey );
        VisualGroupParametersFragment fragment = new VisualGroupParametersFragment();
        fragment.setArguments( arguments );
        return fragment;
    }



    // ======================================================================
    // =========        РАБОТА С НУЖНЫМИ ОБЪЕКТАМИ ИЗ ЯДРА И Т.Д.       =========
    // ======================================================================

    //  группа визуальных компонентов
    private VisualGroup mGroup;
    //  ----------------------------------------------------------------------

    //  ----------------------------------------------------------------------



    // ======================================================================
    // =====================        РАБОТА С VIEW        ====================
    // ======================================================================

    //  view фрагмента
    private View mFragmentView;

    //  кнопка Применить
    private View mButApply;

    //  поле ввода, текст которого является названием группы компонентов
    private AppCompatEditText mEtGroupName;

    //  ----------------------------------------------------------------------


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        // Must run before inflation and view setup, because initViewObjects and the list setup
        // read mGroup, mItems and mItemsAdapter.
        initInnerObjects();

        mFragmentView =
                inflater.inflate( R.layout.visual_group_parameters_fragment, container, false );

        // Needs mFragmentView, so it can only follow inflation.
        initViewObjects();

        ((MainActivity)getActivity()).hideToolbar();

        //  отображение представлений компонентов системы согласно текущему типу
        //  группы (у группы представлений все компоненты)
        showAllItemsOfWholeSystemByCurGroupType();

        // Runs after the views are set up, so the fonts are replaced across the whole inflated
        // tree.
        FontHelper.replaceFonts( AppCore.getContext(),
                ( ViewGroup ) mFragmentView );

        return mFragmentView;
    }

    /**
     * Resolves the group and copies its items. With no group the copy is empty, and the name
     * field, add dialog, list and save all skip their work.
     */
    private void initInnerObjects() {
        //  текущая группа
        mGroup = getGroup();

        //  элементы изначально заданной группы
        mItems = mGroup == null ?
                new ArrayList<VisualGroupItem>() : new ArrayList<>( mGroup.items );

        initItemAdapter();
    }

    /**
     * Returns null for an unknown key, after logging the key and showing an error toast; every
     * caller checks mGroup for null.
     */
    private VisualGroup getGroup() {
        //  ключ группы визуальных элементов, с которой работаем
        String groupKey = getGroupKeyFromArguments();

        //  получение визуальной группы
        VisualGroup visualGroup =
                VisualGroupManager.getInstance().getGroupByKey( groupKey );

        //  если визуальная группа не найдена
        if( visualGroup == null ) {
            String errMsg = AppCore.getContext().getResources()
                    .getString( R.string.visual_group_system_absent );

            MivoLinLogWriter.getInstance().addLog( TAG_LOG
                    + "getGroup() " + errMsg + ", groupKey = " + groupKey );

            ToastUtils.showErrToast( AppCore.getContext(), errMsg );
        }

        return visualGroup;
    }

    /**
     * Builds a new adapter from the controllers referenced by mItems and replaces mItemsAdapter.
     * It runs once from initInnerObjects and again from showAllItemsOfSystem.
     */
    private void initItemAdapter() {
        //  идентификаторы контроллеров, на которые представления могут указывать
        final ArrayList< ControllerIdentifier > controllersIdentifiers =
                VisualGroupItemHelper.getControllersIdentifiersOfItems( mItems );

        //  задав идентификаторы мы получаем их контроллеры
        Collection< Controller > controllers =
                ControllersManager.getInstance()
                        .getControllersByIdentifiers( controllersIdentifiers );

        ArrayList< VisualGroupItemDataUi > itemsDataUi =
                getVisualGroupItemDataUiOfControllers( controllers );

        mItemsAdapter = new VisualGroupItemsViewsListAdapter( controllersIdentifiers,
                itemsDataUi, this );
    }

    //  получить по контроллерам визуальные описания картинки, имени и т.д.
    private ArrayList< VisualGroupItemDataUi > getVisualGroupItemDataUiOfControllers(
            Collection< Controller > controllers ) {
        ArrayList< VisualGroupItemDataUi > itemsDateUi = new ArrayList<>();

        for( Controller curController : controllers ) {

            ControllerIdentifier curIdentifier = curController.getIdentifier();
            String curName = curController.getAlias();
            // The short MAC form for display is upper-cased with every colon removed.
            String curMac = curController.getMAC().toUpperCase().replace( ":", "" );
            Drawable curImage = curController.getType().getImage();

            //  признак того, что контроллер уже наход. в группе
            boolean isInGroup = isControllerInGroup( curIdentifier );

            // The in-group flag is read from the saved group items, so it does not follow unsaved
            // additions to or removals from mItems.
            itemsDateUi.add( new VisualGroupItemDataUi(
                    curIdentifier,
                    curName,
                    curMac,
                    isInGroup,
                    curImage
            ) );
        }

        return itemsDateUi;
    }

    //  проверка по идентификатору контроллера наличия его сред. элеменов группы
    //  с данным контроллером
    private boolean isControllerInGroup( ControllerIdentifier identifier ) {
        //  если наш объект группы визуальных компонентов не задан
        if( mGroup == null ) {
            //  то элементов такой группы у нас заведомо нет
            return false;
        }

        //  получим перечень элементов группы
        ArrayList< VisualGroupItem > items = mGroup.items;

        //  проанализируем каждый элемент
        for( VisualGroupItem curItem : items ){
            ControllerIdentifier curIdentifier = curItem.controllerIdentifier;
            if( curIdentifier.equals( identifier )) {
                return true;
            }
        }

        //  мы не нашли компонента с указанным идентификатором
        return false;
    }

    private void initViewObjects() {
        initButApply();
        initEtGroupName();
        initButAdd();
    }

    /**
     * Apply saves first, then hides the keyboard, and only then tells the host activity.
     */
    private void initButApply() {
        mButApply = mFragmentView.findViewById( R.id.but_visual_group_params_apply );
        mButApply.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onClick() Button Apply" );

                VibrateHelper.vibrateIfNecessary();

                //  сохранение параметров группы
                saveParamsOfVisualGroup();

                //  скрыть клавиатуру
                hideSoftKeyboard();

                //  сообщение хостинговому активити о применении параметров группы
                MainActivity activity = ( MainActivity ) getActivity();
                // The host must be MainActivity; it is told only after the group has been saved.
                activity.onApplyParamsOfVisualGroup();
            }
        });
    }

    //  сохранение группы
    public void saveParamsOfVisualGroup() {
        //  группа не найдена, сохранять нечего
        if( mGroup == null ) {
            // Without a group the name field was never set up, so this return also keeps
            // getGroupName from reading a null mEtGroupName.
            return;
        }

        //  новое название группы
        String newGroupName = getGroupName();

        //  обновляем параметры группы
        VisualGroupManager.getInstance().updateNameAnItemsOfVisualGroup( mGroup.key,
                            newGroupName, mItems );
    }

    //  скрыть мягкую клавиатуру
    private void hideSoftKeyboard() {
        // Any view in this window supplies the token; the Apply button is used because
        // initButApply always sets it.
        InputMethodManager imm = ( InputMethodManager ) getActivity()
                .getSystemService( Context.INPUT_METHOD_SERVICE );
        if( imm == null ) {
            return;
        }

        imm.hideSoftInputFromWindow( mButApply.getWindowToken(), 0 );
    }

    //  БЛОК ОПРЕДЕЛЕНИЯ И СОХРАНЕНИЯ НАЗВАНИЯ СИСТЕМЫ

    //  получить текущее поле имени группы
    private String getGroupName() {
        //  получаем из объекта поля имени группы
        return mEtGroupName.getText().toString();
    }

    private void initEtGroupName() {
        // Leaves mEtGroupName null when there is no group; saveParamsOfVisualGroup returns before
        // it would read the field.
        if( mGroup == null ) {
            return;
        }

        //  ищется по ресурсу xml
        mEtGroupName = ( AppCompatEditText ) mFragmentView.findViewById( R.id.et_visual_group_params_name );

        //  задание текста поля по умолчанию
        mEtGroupName.setText( mGroup.name );

        //  задание обработчика нажатия на поле
        mEtGroupName.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                VibrateHelper.vibrateIfNecessary();

                //  показ клавиатуры
                InputMethodManager imm = ( InputMethodManager ) getActivity()
                        .getSystemService( Context.INPUT_METHOD_SERVICE );
                if( imm == null ) {
                    return;
                }

                imm.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );

            }
        });

        // Every editor action only hides the keyboard; returning true consumes it, so the default
        // handling for that action does not run.
        mEtGroupName.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView textView, int i, KeyEvent keyEvent ) {
                //  скрыть мягкую клавиатуру
                hideSoftKeyboard();

                //  потребляем это событие
                return true;
            }
        });
    }

    //  БЛОК РАБОТЫ С ДОБАВЛЕНИЕМ КОМПОНЕНТОВ
    private void initButAdd() {
        final FloatingActionButton butPlus = ( FloatingActionButton ) mFragmentView.findViewById( R.id.fab_view_visual_group_params );

        //  фон кнопки
        butPlus.setBackgroundTintList( ColorStateList.valueOf(
                ResourcesCompat.getColor( getResources(), R.color.colorAccentDark, null ) ) );

        //  плюс на кнопке
        Drawable plus = VectorDrawableCompat.create( AppCore.getContext().getResources(),
                R.drawable.plus, null );
        butPlus.setImageDrawable( plus );

        //  задание обработчика нажатия на плюс
        butPlus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showDialogSelectItemsForAdding();
            }
        });
    }

    //  показать диалог выбора контроллеров для добавления
    private void showDialogSelectItemsForAdding() {
        // Without a group there is no system key to list controllers from.
        if( mGroup == null ) {
            return;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Passes the edited list, so controllers added here but not yet applied are also left out
        // of the choices.
        DialogFragment dialog =
                SelectControllersForAddingDialog.newInstance( mGroup.systemKey, mItems );
        // Must equal DIALOG_SELECT_CONTROLLERS_FOR_ADDING, or onActivityResult ignores the
        // dialog's result.
        final int CODE_DIALOGFRAGMENT = 1;
        // The dialog sends its result by calling this fragment's onActivityResult directly through
        // getTargetFragment.
        dialog.setTargetFragment( VisualGroupParametersFragment.this, CODE_DIALOGFRAGMENT );

        dialog.show( fragmentManager, "DialogFragment_ConfirmOverwriteSystems" );
    }



    // ======================================================================
    // ==============          ДОБАВЛЕНИЕ НОВЫХ ВИДЖЕТОВ         ==============
    // ======================================================================

    //  Выполняет добавление визуальных элементов к группе, у которых будут
    //  указаны контроллеры из списка identifiers
    private synchronized void addItemsByControllersIdentifiers(
            Collection< ControllerIdentifier > identifiers ) {

        //  создаем набор визуальных элементов для добавления
        ArrayList< VisualGroupItem > items =
                createNewVisualGroupItems( identifiers );

        //  производим добавление соответствующих визуальных элементов в данные группы
        mItems.addAll( items );

        //  создаем dataUi элементов для добавления в адаптер
        ArrayList< VisualGroupItemDataUi > itemsDataUi =
                createDataUiOfNewItems( identifiers );

        //  производим добавление созданных dataUi в адаптер
        for( VisualGroupItemDataUi curItemDataUi : itemsDataUi ){
            // New items are appended to mItems and their rows are added to the adapter in the same
            // identifier order.
            mItemsAdapter.addItem( curItemDataUi );
        }

    }

    /**
     * New items take display numbers counting on from the largest existing one, one per identifier
     * in iteration order. For example, existing numbers 2 and 5 with two identifiers give 6 and 7;
     * with no items the first new one gets 1. Identifiers are not checked against mItems here; the
     * dialog only offers controllers absent from it.
     */
    private ArrayList< VisualGroupItem >
    createNewVisualGroupItems( Collection< ControllerIdentifier > identifiers ) {
        ArrayList< VisualGroupItem > items = new ArrayList<>();

        //  номер для отображения каждого последующего еще не добавл. элемента
        int numberForDisplayOfCurItem = getMaxNumberForDisplayOfExistItems();

        for( ControllerIdentifier curIdentifier : identifiers ) {
            //  каждый следующий компонент получает номер для отображения на 1 больший
            numberForDisplayOfCurItem++;

            //  создание нового визуального элемента с идентификатором текущего
            //  контроллера и данным номером для отображения
            VisualGroupItem curItem = new VisualGroupItem(
                    curIdentifier, numberForDisplayOfCurItem
            );

            //  добавление текущего визуального элемента
            items.add( curItem );
        }

        return items;
    }


    //  первое число для отображения компонента определяется путем выбора
    //  макс. числа для отображения в уже существующих компонентах
    private int getMaxNumberForDisplayOfExistItems() {
        //  макс. число
        int maxNumberForDisplay = 0;

        //  находим максимальное число отображения среди существующих элементов
        for( VisualGroupItem curItem : mItems ) {
            int curNumberForDisplay = curItem.numberForDisplay;
            if( curNumberForDisplay > maxNumberForDisplay ) {
                maxNumberForDisplay = curNumberForDisplay;
            }
        }

        // The result is 0 when mItems is empty or holds no positive number.
        return maxNumberForDisplay;
    }

    private ArrayList< VisualGroupItemDataUi > createDataUiOfNewItems(
                Collection< ControllerIdentifier > identifiers ) {
        ArrayList< VisualGroupItemDataUi > itemsDataUi = new ArrayList<>();

        for( ControllerIdentifier curIdentifier : identifiers ){
            VisualGroupItemDataUi curItemDataUi =
                    createDataUiOfNewItem( curIdentifier );
            itemsDataUi.add( curItemDataUi );
        }

        return itemsDataUi;
    }

    /**
     * Never returns null. An unknown controller still gets an entry with an empty name and MAC and
     * the launcher icon.
     */
    private VisualGroupItemDataUi createDataUiOfNewItem(
            ControllerIdentifier controllerIdentifier ) {
        //  находим контроллер по указанному идентификатору
        Controller controller =
                ControllersManager.getInstance().getControllerByIdentifier( controllerIdentifier );

        //  имя по умолчанию
        String defaultName = "";

        //  сред. MAC-адрес по умолчанию
        String defaultShortMAC = "";

        //  иконка по умолчанию
        Drawable defaultIcon =
                ContextCompat.getDrawable( AppCore.getContext(), R.mipmap.ic_launcher );

        //  контроллер не был найден
        if( controller == null ) {
            // Entries built here always carry false for the in-group flag.
            return new VisualGroupItemDataUi(
                    controllerIdentifier,
                    defaultName,
                    defaultShortMAC,
                    false,
                    defaultIcon
            );
        }

        String name = controller.getAlias();
        String shortMAC = controller.getMAC().toUpperCase().replace( ":", "" );
        // Falls back to the launcher icon when the controller type or its image is missing.
        Drawable icon =
                controller.getType() != null && controller.getType().getImage() != null ?
                controller.getType().getImage() : defaultIcon;

        //  если по заданным идентификаторам мы смогли получить соответствующий
        //  контроллер, то возвращаем его dataUi
        return new VisualGroupItemDataUi(
                controllerIdentifier,
                name,
                shortMAC,
                false,
                icon
        );
    }



    // ======================================================================
    // ==============               РАБОТА С РВ              ================
    // ======================================================================

    private void showAllItemsOfWholeSystemByCurGroupType() {
        // Nothing is listed without a group.
        if( mGroup == null ) {
            return;
        }

        showAllItemsOfSystem();
    }

    //  отображение в rv всех элементов группы
    private void showAllItemsOfSystem() {
        // Rebuilds the adapter so the list shows mItems as they are at this moment.
        initItemAdapter();

        //  список компонентов
        RecyclerView rvItemsContainer =
                ( RecyclerView ) mFragmentView
                        .findViewById( R.id.rv_visual_groups_params_items_container );

        rvItemsContainer.setVisibility( View.VISIBLE );

        rvItemsContainer.setHasFixedSize( false );
        rvItemsContainer.setAdapter( mItemsAdapter );
        rvItemsContainer.setLayoutManager( new LinearLayoutManager( getActivity() ) );

        //  перетаскивание элементов касанием
        SimpleItemTouchHelperCallback touchHelperCallback =
                new SimpleItemTouchHelperCallback( mItemsAdapter );
        // The adapter handles drags through this callback, and onItemMove mirrors each move into
        // mItems.
        ItemTouchHelper touchHelper = new ItemTouchHelper( touchHelperCallback );
        touchHelper.attachToRecyclerView( rvItemsContainer );
    }



    // ======================================================================
    // ==========    РАБОТА С АДАПТЕРОМ СПИСКА ПРЕДСТАВЛЕНИЙ    =============
    // ======================================================================

    //  адаптер отображаемых компонентов
    private VisualGroupItemsViewsListAdapter mItemsAdapter;

    //  текущий сохраненный список элементов
    private ArrayList< VisualGroupItem > mItems;


    @Override
    public synchronized void onClickRemove( ControllerIdentifier controllerIdentifier ) {
        MivoLinLogWriter.getInstance().addLog( TAG_LOG
                + "onClickRemove() controllerIdentifier = " + controllerIdentifier );

        //  удалим визуальный элемент, соответствующий указанному идентификатору из изначальной группы
        //  визуальных компонентов
        VisualGroupItem item = getItem( controllerIdentifier );
        // An identifier missing from mItems still has its row removed from the adapter.
        if( item != null ) {
            mItems.remove( item );
        }

        //  удаление представления элемента из адаптера
        mItemsAdapter.removeItem( controllerIdentifier );
    }

    //  получение информации о компоненте по заданному идентификатору
    private VisualGroupItem getItem( ControllerIdentifier identifier ) {
        if( mItems == null ) {
            return null;
        }

        // Only the first item with this controller is returned, so only that one is removed.
        for( VisualGroupItem item : mItems ) {
            if( item.controllerIdentifier.equals( identifier ) ) {
                return item;
            }
        }

        return null;
    }

    //  вызов при сдвиге представления компонента
    @Override
    //  fromPosition, toPosition - позиции до и после сдвига компонента
    public void onItemMove( int fromPosition, int toPosition ) {
        //  представление переместили сразу на несколько позиций
        if( Math.abs( fromPosition - toPosition ) > 1 ) {
            // A drag that skips rows is replayed as single-step swaps, so mItems ends up in the
            // same order as the list.
            onItemMoveBySeveralPosition( fromPosition, toPosition );
            return;
        }

        // A difference of 0 or 1 goes straight to a single swap.
        onItemMoveByOnePosition( fromPosition, toPosition );
    }

    /**
     * For example, a move from 4 to 1 swaps (4,3), (3,2), (2,1), and a move from 1 to 3 swaps
     * (1,2), (2,3). Each swap carries the moved item one step and keeps the others in their
     * relative order.
     */
    private void onItemMoveBySeveralPosition( int fromPosition, int toPosition ) {
        //  сдвиг произошел вниз или вверх
        int direction = fromPosition - toPosition;

        //  число, на которое сдвинулось представление
        int numberShiftings = Math.abs( direction );

        //  так как сдвиг на большее расстояние
        //  равнозначен последовательному сдвигу на меньшее, то можем просто
        //  рассматривать последовательные элементарные сдвиги
        for( int i = 0; i < numberShiftings; i++ ) {
            int curFromPosition;
            int curToPosition;

            //  сдвиг вверх
            if( direction > 0 ) {
                curFromPosition = fromPosition - i;
                curToPosition = curFromPosition - 1;
            } else {    //  сдвиг вниз
                curFromPosition = fromPosition + i;
                curToPosition = curFromPosition + 1;
            }

            onItemMoveByOnePosition( curFromPosition, curToPosition );
        }
    }

    //  к моменту вызова этого метода произошел сдвиг представления
    //  с позиции fromPosition на позицию toPosition
    private void onItemMoveByOnePosition( int fromPosition, int toPosition ) {
        //  смена позиций визуальных элементов в списке согласно
        //  положению представлений
        mItems = VisualGroupItemHelper
                .swapItems( mItems, fromPosition, toPosition );
    }



    // ======================================================================
    // ==    РАБОТА С ДИАЛОГОВЫМ ОКНОМ ВЫБОРА УСТРОЙСТВ ДЛЯ ДОБАВЛЕНИЯ    ==
    // ======================================================================

    //  код диалогового окна по добавлению компонентов к группе визуальных комп.
    private static final int DIALOG_SELECT_CONTROLLERS_FOR_ADDING = 1;

    /**
     * Cancel also arrives here, with RESULT_CANCELED and an empty list. Only RESULT_OK with a
     * non-null list adds items.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        //  если передано из диал. окна по добавлению компонентов к группе
        //  визуальных компонентов
        if( requestCode == DIALOG_SELECT_CONTROLLERS_FOR_ADDING &&
                resultCode == Activity.RESULT_OK ) {
            if( data == null ) {
                return;
            }

            //  получение идентификаторов контроллеров, выбранных для добавления
            ArrayList< ControllerIdentifier > controllersIdentifiers =
                    ( ArrayList< ControllerIdentifier > ) data.getSerializableExtra( "controllers_identifiers" );

            // The extra key must match the one written in the dialog's sendResult.
            if( controllersIdentifiers == null ) {
                return;
            }

            onSelectedControllersForAdding( controllersIdentifiers );
        }
    }

    //  обработчик результата выбора контроллеров для добавления к группе
    private void onSelectedControllersForAdding(
            Collection< ControllerIdentifier > controllersIdentifiers ) {
        //  добавление элементов в группу по заданным идентификаторам контроллеров,
        //  выбранных пользователем
        addItemsByControllersIdentifiers( controllersIdentifiers );
    }


    //      РЕАЛИЗАЦИЯ ДИАЛОГОВОГО ОКНА
    public static class SelectControllersForAddingDialog extends DialogFragment {
        //      РАБОТА С АРГУМЕНТАМИ

        private static final String ARG_SYSTEM_KEY = "system_key";
        private static final String ARG_ITEMS_OF_VISUAL_GROUP = "items_of_visual_group";

        /**
         * The items go in as a Serializable list, so VisualGroupItem has to stay Serializable for
         * this Bundle entry.
         */
        private static Bundle createArguments( String systemKey,
                                               ArrayList< VisualGroupItem > items ) {
            final Bundle bundle = new Bundle();

            bundle.putString( ARG_SYSTEM_KEY, systemKey );
            bundle.putSerializable( ARG_ITEMS_OF_VISUAL_GROUP, items );

            return bundle;
        }

        //  получение ключа визуальной системы из аргументов
        private String getSystemKeyFromArguments() {
            Bundle arguments = getArguments();
            return arguments.getString( ARG_SYSTEM_KEY );
        }

        //  получение набора визуальных элементов, для которых определяются контроллеры,
        //  не находящиеся в данном наборе
        private ArrayList< VisualGroupItem > getGroupItemsFromArguments() {
            Bundle arguments = getArguments();
            return ( ArrayList<VisualGroupItem> )
                    arguments.getSerializable( ARG_ITEMS_OF_VISUAL_GROUP );
        }
        //  ----------------------------------------------------------------------

        //  ----------------------------------------------------------------------



        // ======================================================================
        // =====================        РАБОТА С VIEW        ====================
        // ======================================================================

        //  основное представление диалога
        private View mMainViewDialog;

        //  ----------------------------------------------------------------------

        //  ----------------------------------------------------------------------



        // ======================================================================
        // =========        РАБОТА С НУЖНЫМИ ОБЪЕКТАМИ ИЗ ЯДРА И Т.Д.       =========
        // ======================================================================

        //  представления для выбора и отображения элементов-представлений
        //  контроллеров
        private ArrayList< ControllerForAddingItemView > mItemsOfControllers =
                new ArrayList<>();

        //  ----------------------------------------------------------------------

        //  ----------------------------------------------------------------------



        // ======================================================================
        // =========          РАБОТА С НЕОБХОДИМОЙ ИНФОРМАЦИЕЙ            =========
        // ======================================================================

        //  ключ визуальной системы, контролоеры которой будут
        //  отображаться для выбора
        private String mSystemKey = "";

        //  визуальные элементы, для которых будет осуществляться
        //  выборка подходящих компонентов для отображения
        private ArrayList< VisualGroupItem > mGroupItems = new ArrayList<>();

        //  ----------------------------------------------------------------------



        //  создание ДиалогФрагмента
        public static SelectControllersForAddingDialog newInstance(
                String systemKey, ArrayList< VisualGroupItem > items ) {
            // The arguments carry the system key whose controllers are offered and the items whose
            // controllers are excluded.
            Bundle arguments = createArguments( systemKey, items );

            SelectControllersForAddingDialog dialog =
                    new SelectControllersForAddingDialog();
            dialog.setArguments( arguments );

            return dialog;
        }


        @Override
        public void onStart() {
            // The window is stretched after super.onStart(), which is where the dialog gets shown.
            super.onStart();

            //      растягивание диалога на весь экран
            Dialog dialog = getDialog();
            if ( dialog != null ) {
                Window window = dialog.getWindow();
                if ( window != null ) {
                    window.setLayout( WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT );
                }
            }
            //  --------------------------------------------------------------
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
            mMainViewDialog = inflater.inflate( R.layout.dialog_select_controllers_for_adding_to_visual_group,
                    container, false );

            // Arguments are read before the views are built, because the offered controllers
            // depend on them.
            initObjects();

            initViews();

            return mMainViewDialog;
        }

        private void initObjects() {
            //  идентификатор визуальной системы
            mSystemKey = getSystemKeyFromArguments();

            //  элементы группы, для которых осуществляется отбор
            //  свободных контроллеров
            mGroupItems = getGroupItemsFromArguments();
        }

        private void initViews() {
            initDialogTitle();
            initItemsOfControllers();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle() {
            // The platform title view may be absent. Styling is then skipped, and the title set at
            // the end of this method is not applied either.
            TextView titleView = ( TextView ) getDialog().findViewById( android.R.id.title );

            if( titleView == null ) {
                return;
            }

            titleView.setSingleLine( false );

            //  выравнивание текста по центру
            titleView.setGravity( Gravity.CENTER_HORIZONTAL );

            //  задание выравнивания для API Level >= 17
            if( Build.VERSION.SDK_INT >= 17 ) {
                titleView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
            }

            //  цвет фона заголовка окна
            titleView.setBackgroundColor(
                    ContextCompat.getColor( AppCore.getContext(), R.color.colorPrimaryDark ));

            //  цвет шрифта
            titleView.setTextColor(
                    ContextCompat.getColor( AppCore.getContext(), R.color.text_main_light ));

            //  отступы текста
            int padding = ( int ) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
            titleView.setPadding( padding, padding, padding, padding);

            //  шрифт
            titleView.setTypeface( FontHelper.getFont( AppCore.getContext() ));

            //  задание заголовка диалогового окна
            String dialogTitle = AppCore.getContext().getResources()
                    .getString( R.string.visual_group_select_controllers );
            getDialog().setTitle( dialogTitle );
        }

        /**
         * Rows follow the iteration order of the returned set.
         */
        private void initItemsOfControllers() {
            //  получение контроллеров системы, еще не добавленных
            //  к группе визуальных элементов
            LinkedHashSet<ControllerIdentifier> controllerIdentifiers =
                    getIdentifiersOfControllersNotAddedToGroup();

            //  обработка каждого идентификатора контроллера
            for( ControllerIdentifier curIdentifier : controllerIdentifiers ) {
                addViewOfController( curIdentifier );
            }
        }

        //  получение контроллеров системы, еще не добавленных
        //  к группе визуальных элементов
        private LinkedHashSet< ControllerIdentifier > getIdentifiersOfControllersNotAddedToGroup() {
            //      контролеры системы

            //  получаем все контроллеры системы
            Collection< Controller > controllersOfSystem =
                    ControllersManager.getInstance()
                            .getControllersOfSystem( mSystemKey );

            //  извлекаем их идентификаторы
            LinkedHashSet< ControllerIdentifier > controllersIdentifiers =
                    ControllersHelper.getControllersIdentifiers( controllersOfSystem );


            //      контролеры, уже добавленные к группе компонентов

            //  идентификаторы тех контроллеров, которые уже добавлены
            //  к обрабатываемой группе визуальных компонентов
            ArrayList< ControllerIdentifier > groupControllersIdentifiers =
                    VisualGroupItemHelper.getControllersIdentifiersOfItems( mGroupItems );


            //      контроллеры, еще не добавленные к группе компонентов

            //  контроллеры, не входящие в отображаемую группу визуальных элементов
            LinkedHashSet< ControllerIdentifier > needControllersIdentifiers =
                    new LinkedHashSet<>( controllersIdentifiers );
            // removeAll drops every identifier already used by a group item; the remaining ones
            // keep their set order.
            needControllersIdentifiers.removeAll( groupControllersIdentifiers );

            return needControllersIdentifiers;
        }

        /**
         * Identifiers with no controller get no row and no entry in mItemsOfControllers, so they
         * can never be selected.
         */
        private void addViewOfController( ControllerIdentifier identifier ) {
            //  контроллер с заданным идентификатором
            Controller controller =
                    ControllersManager.getInstance().getControllerByIdentifier( identifier );

            //  если такой контроллер отсутствует
            if( controller == null ) {
                return;
            }

            //  создаем представление контроллера
            ControllerForAddingItemView controllerForAddingItemView =
                    new ControllerForAddingItemView(
                            getActivity(), getLayoutInflater(), null, controller
                    );

            //  сохраняем представления для определения статусов их выделения
            //  пользователем
            mItemsOfControllers.add( controllerForAddingItemView );

            //  добавляем представление в контейнер
            ViewGroup container = ( ViewGroup )
                    mMainViewDialog.findViewById( R.id.ll_add_controllers_container );
            container.addView( controllerForAddingItemView );
        }

        private void initButPositive() {
            View butPositive =
                    mMainViewDialog.findViewById( R.id.but_positive_add_controllers_dialog );

            butPositive.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    //  получение идентификаторов выбранных пользователем контроллеров
                    final ArrayList< ControllerIdentifier > selectedControllersIdentifiers =
                            getIdentifiersSelectedControllers();

                    //  если пользовалей ничего не выбрал
                    if( selectedControllersIdentifiers.size() == 0 ) {
                        //  сообщаем пользователю о том, что он не произвел
                        //  выбор компонентов системы
                        notifyNothingSelected();
                        // With nothing selected, the dialog stays open and no result is sent.
                        return;
                    }

                    //  явно задаем положительный результат диалогового окна
                    sendResult( Activity.RESULT_OK, selectedControllersIdentifiers );

                    //  закрытие диалога
                    dismiss();
                }
            });
        }

        //  сообщение о невыборе контроллера
        private void notifyNothingSelected() {
            String nothingSelectedMessage = AppCore.getContext().
                    getString( R.string.nothing_selected );
            ToastUtils.showErrToast( AppCore.getContext(),
                    nothingSelectedMessage, Toast.LENGTH_LONG );
        }

        /**
         * Cancel still notifies the target, with RESULT_CANCELED and an empty list, and
         * onActivityResult ignores both.
         */
        private void initButNegative() {
            View butNegative =
                    mMainViewDialog.findViewById( R.id.but_negative_add_controllers_dialog );

            butNegative.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    //  явно задаем отрицательный результат диалогового окна
                    sendResult( Activity.RESULT_CANCELED, new ArrayList<ControllerIdentifier>() );

                    //  закрытие диалога
                    dismiss();
                }
            });
        }

        //  отправка результата выбора пользователя
        private void sendResult( int resultCode,
                                 ArrayList< ControllerIdentifier > selectedControllersIdentifiers) {
            //  оповещение вызвавшего диалог фрагмента
            Intent intent = new Intent();
            // This key must match the one read in VisualGroupParametersFragment.onActivityResult.
            intent.putExtra( "controllers_identifiers", selectedControllersIdentifiers);

            // Requires a target set through setTargetFragment; the request code given there is
            // passed back unchanged.
            getTargetFragment().
                    onActivityResult( getTargetRequestCode(), resultCode, intent );
        }

        //  получение идентификаторов контроллеров, добавляемых
        //  (выбранных пользователем)
        private ArrayList< ControllerIdentifier > getIdentifiersSelectedControllers() {
            // Collects the selected identifiers in row order; the list is empty when nothing is
            // checked.
            ArrayList< ControllerIdentifier > identifiers = new ArrayList<>();

            for( ControllerForAddingItemView curItemView : mItemsOfControllers ) {
                if( curItemView.isChecked() ) {
                    //  получаем идентификатор контроллера текущего view
                    ControllerIdentifier curControllerIdentifier =
                            curItemView.getControllerIdentifier();

                    identifiers.add( curControllerIdentifier );
                }
            }

            return identifiers;
        }
    }
    //  РЕАЛИЗАЦИЯ ДИАЛОГОВОГО ОКНА
}
