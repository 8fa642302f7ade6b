package com.mivolin.imcontrollers.gui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Базовый класс для всех активити
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Neither tag is read in this class; the log entries below use TAG_LOG instead.
     */
    private static final String TAG = "1m_cBaseActivity";
    /**
     * Prefix for every log entry written by this class; the trailing space keeps it apart from the
     * text that follows.
     */
    private static final String TAG_LOG = "cBaseActivity ";

    /**
     * Ссылка на диалог индикации ожидания обработки запроса
     */
    private Dialog mDialog;
    /**
     * Ссылка на собственный объект
     * активити
     */
    private BaseActivity mThisActivity;
    /**
     * Handler главного (пользовательского) потока
     */
    private final Handler HANDLER_OF_UI_THREAD =
            new Handler(Looper.getMainLooper());

    /**
     * Subclasses that override this must call it, or the theme and mThisActivity are never set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Выставим тему
        ThemeHelper.onActivityCreateSetTheme(this);

        // The theme is applied before super.onCreate so that the window and every view inflated
        // later use it. mThisActivity stays null until this method runs, so the helpers below must
        // not be called earlier.
        super.onCreate(savedInstanceState);
        //сохраним ссылку на себя
        mThisActivity = this;
    }

    /**
     * Помещает указанное действие в очередь обработки
     * Handler-а главного потока
     * @param action Действие для помещения в очередь
     */
    public void postOnUiThread(Runnable action){
        // Always queues the action, even when already on the main thread, so it runs after the
        // current callback returns. runOnUiThread, by contrast, runs at once in that case.
        HANDLER_OF_UI_THREAD.post(action);
    }

    /**
     * Делает запрос разрешения
     * на указанный доступ
     * @param permission Константа имени
     *                   запрашиваемого разрешения
     */
    protected void requestPermissionByLabel(String permission){
        // Each call builds a new RxPermissions and subscription. With a single name, requestEach
        // emits one Permission result.
        new RxPermissions(mThisActivity)
                .requestEach(permission)
                .subscribe(createPermissionObserver());
    }

    /**
     * Создает, инициализирует и возвращает
     * observer-а для обработки результатов запроса разрешений
     * @return Observer для обработки пользовательского ответа
     */
    private DisposableObserver<Permission> createPermissionObserver(){
        // A new observer is created per request; its result is passed to the subclass hooks.
        return new DisposableObserver<Permission>() {
            @Override
            public void onNext(Permission permission) {
                handlePermissionResponse(permission);
            }
            @Override
            public void onError(Throwable throwable) {
                //В случае ошибки покажем уведомление
                String msg = getResources()
                        .getString(R.string.permission_request_error);
                // An error reaches neither subclass hook; the user only sees a long error toast.
                ToastUtils.showErrToast(mThisActivity, msg, Toast.LENGTH_LONG);
            }
            @Override
            public void onComplete() {
                //ничего не делаем, взаимодействие
                //исчерпано при обработке первого ответа
            }
        };
    }

    /**
     * Обрабатывает пользовательский ответ на запрос разрешений,
     * используя полученный разультирующий объект
     * @param permission Результирующий объект запроса разрешений
     */
    private void handlePermissionResponse(Permission permission) {
        // Only the permission name is passed on when access is granted.
        if(permission.granted){//Запрошенное разрешение выдано
            onPermissionGranted(permission.name);
        } else {//В выдаче запрошенного разрешения отказано
            // A refusal either shows the rationale or, when the system will no longer ask, goes to
            // onPermissionDeniedWithNeverAskAgain.
            onPermissionRefused(permission);
        }
    }

    /**
     * Обрабатывает ситуацию отказа в выдаче разрешения
     * @param permission Ссылка на результирующий объект запроса
     */
    private void onPermissionRefused(Permission permission) {
        //Если следует показать обоснование запроса
        if(permission.shouldShowRequestPermissionRationale) {
            //покажем обоснование использования разрешения
            showRationaleDialogOfPermission(permission.name);
        } else {
            //Доступ заблокирован пользователем
            onPermissionDeniedWithNeverAskAgain(permission.name);
        }
    }

    /**
     * Показывает обоснование использования
     * запрашиваемого разрешения, и позволяет
     * пользователю принять окончательное решение о его выдаче
     * @param permission Имя запрашиваемого разрешения
     */
    private void showRationaleDialogOfPermission(String permission){
        // The dialog is built in a posted action, so it is created on the main thread after the
        // permission callback has finished.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Получим строку обоснования
                String rationale = PermissionsHelper.getPermissionRationale(mThisActivity, permission);
                // With no rationale text the permission is requested again at once. Each refusal
                // without "never ask again" therefore leads to another system request.
                if (rationale.equals("")) {
                    //Игнорируем отсутствие обоснования,
                    // перейдя к повторному запросу
                    //разрешения
                    requestPermissionByLabel(permission);
                } else {//Покажем пользователю диалог
                    Resources res = mThisActivity.getResources();
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(mThisActivity,
                                    ThemeHelper
                                      .getIdInResourceAlertDialogTheme());
                    builder.setCustomTitle(createDialogTitle(res
                            .getString(R.string.permission_rationale_dialog_title)));
                    builder.setMessage(rationale);

                    //Кнопка положительного результата
                    builder.setPositiveButton(res
                            .getString(R.string.permission_rationale_dialog_but_positive),
                            new DialogInterface.OnClickListener(){
                        // The re-request may come back here if the user refuses again.
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            //пользователь подтвердил запрос разрешения,
                            //перезапросим его
                            requestPermissionByLabel(permission);
                            //убираем диалог с экрана
                            dlg.dismiss();
                        }
                    });

                    //Кнопка отрицательного результата
                    builder.setNegativeButton(res
                            .getString(R.string.permission_rationale_dialog_but_negative),
                            new DialogInterface.OnClickListener(){
                        // Declining ends the flow with a toast; neither subclass hook is called.
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            //Получим и отобразим пользователю
                            //ограничения, налагаемые на поведение системы
                            //при отсутствии разрешения
                            showToastWithPermissionRestrictions(permission);
                            //убираем диалог с экрана
                            dlg.dismiss();
                        }
                    });

                    // Back press cannot dismiss the dialog, so one of the two buttons always
                    // decides the outcome.
                    builder.setCancelable(false);

                    //Создаем диалог
                    final AlertDialog dlg = builder.create();

                    //После отображения диалога на экране
                    //выполним дополнительные действия для декорирования диалога
                    //кнопок согласно текущей теме
                    dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface d) {
                            // Runs in onShow because AlertDialog buttons exist only once the
                            // dialog is shown. It uses the captured dlg rather than the listener
                            // argument.
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), dlg);
                        }
                    });

                    //Показываем диалог на экране
                    dlg.show();
                }
            }
        });
    }

    /**
     * Создает и декорирует содержимое строки заголовка диалога
     * @param title Основная строка заголовка
     * @return Декорированное представление заголовка диалога
     */
    private View createDialogTitle(String title){
        // The layout root must be a TextView, or the cast below throws. Inflating with a null root
        // drops the root's layout params.
        View titleV = mThisActivity
                .getLayoutInflater()
                .inflate(R.layout.dialog_title, null);
        ((TextView)titleV).setText(title);
        return titleV;
    }

    /**
     * Показывает пользователю ограничения, налагаемые на
     * работу приложения при отсутствии указанного разрешения
     * @param permission Имя запрашиваемого разрешения
     */
    protected void showToastWithPermissionRestrictions(String permission){
        // Shown as an error toast with that helper's default duration.
        String restrictions = PermissionsHelper
                .getPermissionDeniedRestrictions(mThisActivity, permission);
        ToastUtils.showErrToast(
                mThisActivity,
                restrictions);
    }

    /**
     * Останавливает диалог индикации ожидания удаленного запроса,
     * при его наличии
     */
    public void stopWaitDialog() {
        // A cheap check on the calling thread. It is repeated on the UI thread because the field
        // may change before the action runs.
        if(mDialog==null)
            return;

        try {
            // When called on the UI thread this runs synchronously, which showWaitDialog relies
            // on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mDialog is cleared below even when it was not showing or dismiss threw.
                    if (mDialog != null && mDialog.isShowing()) {
                        try {
                            mDialog.dismiss();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopDialog() Exception = " + e);
                        }
                    }
                    //очищаем ссылку на диалог
                    mDialog = null;
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Отображает диалог выполнения удаленного запроса
     * с указанным информационным сообщением
     * @param message Текст информационного сообщения
     */
    public void showWaitDialog(final String message) {
        // Errors from scheduling are only printed, so the dialog may silently not appear.
        try {
            // Because stopWaitDialog runs inline on the UI thread, the old dialog is dismissed and
            // nulled before the new one is assigned.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //остановим старый диалог на экране, если таковой имеется
                    stopWaitDialog();
                    //создаем диалог
                    mDialog = new CircleServiceDialog(mThisActivity, message);
                    //диалог нельзя закрыть касанием за его границами
                    mDialog.setCanceledOnTouchOutside(false);

                    //Событие на отмену выполнения диалога
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Only a cancel, such as the back key, reaches here. A dismiss from
                        // stopWaitDialog does not, so the current task is cancelled only at the
                        // user's request.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //Собстно, отмена
                            VibrateHelper.vibrateIfNecessary();
                            AppCore.getModel().cancelCurrentTaskFromUi();
                        }
                    });

                    //Событие открытие диалога
                    mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        // Clears the cancelled flag each time a dialog appears, so an earlier
                        // cancel does not carry over to the new task.
                        @Override
                        public void onShow(DialogInterface dialog) {
                            //Сбрасываем признак "запрос отменен из UI"
                            AppCore.getModel().setCurrentTaskCanceledFromUi(false);
                        }
                    });

                    //отображаем диалог на экране
                    mDialog.show();
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Проверяет, отображается ли на экране диалог индикации выполнения удаленного запроса
     * @return true, если диалог отображается, в противном случае false
     */
    public boolean isWaitingDialogShown(){
        boolean res = false;
        //Диалог показан только если:
        //ссылка на него не нулевая
        //диалог существует
        //диалог отображен на экране
        try{
            // True only for a non-null dialog that is currently on screen. A dialog created but
            // not yet shown counts as false.
            if(mDialog!=null&&mDialog.isShowing())res=true;
        }catch(NullPointerException npe){
            //ошибки нет, но нулл не кидается, чтобы гуй не вис
        }
        return res;
    }

    /**
     * Обрабатывает событие получения от пользователя разрешения на запрошенный доступ
     * @param permissionLabel Константа имени запрошенного разрешения
     */
    protected abstract void onPermissionGranted(String permissionLabel);

    /**
     * Обрабатывает событие отказа пользователя в выдаче
     * разрешения на запрошенный вид доступа, с выбором
     * опции "больше не спрашивать"
     * @param permissionLabel Константа имени запрошенного разрешения
     */
    protected abstract void onPermissionDeniedWithNeverAskAgain(String permissionLabel);
}
