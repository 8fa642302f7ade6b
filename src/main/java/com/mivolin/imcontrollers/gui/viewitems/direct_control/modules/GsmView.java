/*
 * A LinearLayout that, on construction, inflates R.layout.params_guard into itself and applies the
 * application's font to the inflated views. All three constructors funnel into init, which first
 * obtains the inflater from the given context and then inflates. The inflater must therefore exist
 * before initViews runs.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class GsmView extends LinearLayout
{

	private static final String TAG = "1m_cGsmView";
	private static final String TAG_LOG = "cGsmView ";
	private String mPhoneNumber;
	private String mSmsText;
	private String mPhoneTag;
	private String mSmsTag;
    private ViewGroup mMainView;
	private LayoutInflater mLayoutInflater;
	private boolean mEnable;
	private static final String VALUE_ABSNET = "-";


    /**
     * Each constructor calls its matching LinearLayout super constructor and then init, so the
     * layout is inflated whichever one Android or code uses.
     */
    public GsmView(Context context)
    {
        super(context);

        init(context, null, 0);
    }

    public GsmView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public GsmView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // инициализируем необходимые объекты.
        initObjects(context);
        // инициализируем визуальные компоненты
        initViews();
    }

    private void initObjects(Context context)
    {
        // The inflater comes from the context passed to the constructor, while the font helper
        // below uses the AppCore application context.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initViews()
    {
        // With attachToRoot true, inflate adds the layout's views to this LinearLayout and returns
        // the root, so mMainView refers to this view itself.
        mMainView = (ViewGroup) mLayoutInflater.inflate(R.layout.params_guard, this, true);
        // применим наш шрифт
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
    }



	/**
	 * Only stores the flag; the method itself does not change the state of any child view.
	 */
	public void setEnable(boolean pEnable)
	{
		mEnable = pEnable;
	}

}
