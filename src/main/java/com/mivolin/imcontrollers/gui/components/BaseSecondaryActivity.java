package com.mivolin.imcontrollers.gui.components;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

/**
 * Базовое активити для всех экранов, которые НЕ НАХОДЯТСЯ
 * на верхнем уровне иерархии активити, то есть открываются
 * поверх ранее открытых. Подобные активити должны иметь тулбар
 * с кнопкой возврата, нажатием на которую, осуществляется
 * закрытие активити.
 */
public abstract class BaseSecondaryActivity extends BaseActivity {
    /** тег */
    private static final String TAG = "1m_cBaseSecondaryActivity";

    /**
     * Ссылка на тулбар
     */
    protected Toolbar toolbar;

    /**
     * Инициализация tool bar-а:
     * устанавливает заголовок
     * и иконку, а также
     * обработку клика на иконке, по которому
     * необходимо закрыть окно
     * @param title - заголовок тулбара
     */
    protected void initToolbar(String title) {
        // Call after setContentView. If the layout has no R.id.toolbar, nothing is set up and the
        // field stays null.
        toolbar = findViewById(R.id.toolbar);
        if(toolbar!=null){
            //заголовок
            toolbar.setTitle(title);

            //закрывающий дабл
            Resources resources = AppCore.getContext().getResources();
            // Loaded from application resources with no theme, so the icon is not tinted by
            // activity theme attributes.
            VectorDrawableCompat chevron = VectorDrawableCompat
                    .create(resources, R.drawable.chevron_left, null);
            //вектор
            toolbar.setNavigationIcon(chevron);

            //привяжем тулбар к текущей активити
            setSupportActionBar(toolbar);

            // Turns on the up arrow in the action bar; clicks are handled by the listener below.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            //обработчик нажатия на кнопку с закрывающим дабл, возврат назад
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity instead of navigating to a declared parent.
                    finish();
                }
            });

            // Called last, after setSupportActionBar and setTitle, so the title view it looks up
            // already holds the title.
            setTitleTypeface();
        }
    }

    /**
     * Установка шрифта для заголовка тулбара
     */
    private void setTitleTypeface() {
        // May return null, in which case the default font is kept.
        TextView titleView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (titleView != null) {
            titleView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }
}
