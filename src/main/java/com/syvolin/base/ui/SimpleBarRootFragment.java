/*
 * Wraps a subclass's layout in a shared shell that has a title bar, a divider line under it and a
 * content area. onCreateView inflates the shell and keeps references to the bar's navigation icon,
 * title and menu row. onViewCreated then swaps the content stub for the layout the subclass
 * returns from injectLayoutId. The setters and menu methods change those held views, so they work
 * only after onCreateView has run. Clicks on the navigation icon and on added menu items go to the
 * overridable hooks onNavigationIconClick and onMenuItemClick.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.syvolin.base.util.ScreenUtil;
import com.syvolin.yicamerasdkcore.R;

/*
*   带标题栏或者不带标题栏的Fragment
* */
public abstract class SimpleBarRootFragment extends BaseFragment {

    /**
     * Set in onCreateView; protected so subclasses can work with the bar directly.
     */
    protected Toolbar titleBar;
    private ImageView ivNavigation;
    private TextView tvTitle;
    private LinearLayout llMenu;
    private View baseLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_simple_bar_root, container, false);
        titleBar = contentView.findViewById(R.id.barTitle);
        ivNavigation = titleBar.findViewById(R.id.ivNavigation);
        // Delegates to the hook so a subclass can change the back action without registering its
        // own listener.
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClick(v);
            }
        });

        tvTitle = titleBar.findViewById(R.id.tvTitle);
        llMenu = titleBar.findViewById(R.id.llMenu);
        baseLine = contentView.findViewById(R.id.baseLine);
        // The cast assumes the bar's parent in the shell is a RelativeLayout. The margin is
        // changed in place before the view is laid out, so no extra layout request is needed.
        if (ScreenUtil.shouldMoveDownTitle()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dip2px(40, getContext());
        }
        return contentView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass's content exists only after this runs, so a subclass that overrides
        // onViewCreated must call super before looking up its own views. A ViewStub can be
        // inflated once, but each new view hierarchy from onCreateView brings a fresh stub.
        ViewStub viewStub = (ViewStub) findView(R.id.layout_root_content);
        viewStub.setLayoutResource(injectLayoutId());
        viewStub.inflate();
    }

    /**
     * Must return a valid layout resource; it is read each time the fragment's view is created.
     */
    protected abstract int injectLayoutId();

    public void setBaseLineColor(int color) {
        baseLine.setBackgroundColor(color);
    }

    public void hideBaseLine(boolean needHide) {
        baseLine.setVisibility(needHide ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置内容区域背景色
     *
     * @param background 资源ID
     */
    public void setBackground(int background) {
        // Takes a drawable or color resource id, unlike setBackgroundColor below, which takes a
        // color value.
        View viewBase = findView(R.id.rlBase);
        viewBase.setBackgroundResource(background);
    }

    /**
     * 设置内容区域背景色
     */
    public void setBackgroundColor(int color) {
        View viewBase = findView(R.id.rlBase);
        viewBase.setBackgroundColor(color);
    }

    /**
     * 设置标题区域背景色
     *
     * @param background 资源ID
     */
    public void setTitleBarBackground(int background) {
        titleBar.setBackgroundResource(background);
    }

    /**
     * 设置title
     */
    protected void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * 设置资源
     */
    protected void setTitle(@StringRes int resId) {
        tvTitle.setText(resId);
    }

    /**
     * 设置标题颜色
     */
    public void setTitleTextColor(int color) {
        // Takes a color value, not a resource id.
        tvTitle.setTextColor(color);
    }
    public void setBaseLineTitleBarColor(int color){
        // Giving the bar and the line the same color makes the divider blend into the bar.
        titleBar.setBackgroundColor(color);
        setBaseLineColor(color);
    }
    /**
     * 隐藏标题栏
     */
    public void hideTitleBar(boolean hide) {
        titleBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * 左导航图标
     */
    public void setNavigationIcon(@DrawableRes int iconRes) {
        ivNavigation.setImageResource(iconRes);
    }
    public void hideNavigationIcon(boolean hide){
        // INVISIBLE keeps the icon's space, so the title does not shift when the icon is hidden.
        ivNavigation.setVisibility(hide?View.INVISIBLE:View.VISIBLE);
    }

    public void onNavigationIconClick(View view) {
        FragmentActivity activity = getActivity();
        // The activity is null when the fragment is detached, and the default back action then
        // does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 添加ICON菜单
     */
    public void addMenu(int menuId, int iconRes) {
        // Each added item is appended to the end of the menu row, so call order is the order on
        // screen. The id lets getMenu and removeMenu find the item later.
        ImageView imageView = new ImageView(getContext());
        imageView.setId(menuId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        imageView.setImageResource(iconRes);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = ScreenUtil.dip2px(10, getContext());
        // Padding is in raw pixels while the margin above is converted from dp, so the gap scales
        // differently across screen densities.
        imageView.setPadding(25, 0, 0, 0);
        llMenu.addView(imageView, lParams);
    }

    /**
     * 添加文字菜单
     */
    public void addTextMenu(int menuId, int msgRes) {
        TextView textView = new TextView(getContext());
        textView.setId(menuId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textView.setText(msgRes);
        textView.setTextColor(getResources().getColor(R.color.activity_title_bar_text_color70));
        // 13 is in sp, so the size follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = ScreenUtil.dip2px(10, getContext());
        llMenu.addView(textView, lParams);
    }

    /**
     * 添加自定义文字大小
     */
    public void addTextMenu(int menuId, int msgRes, float textSize) {
        TextView textView = new TextView(getContext());
        textView.setId(menuId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textView.setText(msgRes);
        textView.setTextColor(getResources().getColor(R.color.activity_title_bar_text_color70));
        // The one-argument setTextSize also uses sp units.
        textView.setTextSize(textSize);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = ScreenUtil.dip2px(10, getContext());
        llMenu.addView(textView, lParams);
    }

    /**
     * 自定义颜色
     */
    public void addTextMenu(int menuId, int msgRes, float textSize, int color) {
        TextView textView = new TextView(getContext());
        textView.setId(menuId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        textView.setText(msgRes);
        // Here color is a color resource id resolved through getResources, unlike
        // setTitleTextColor, which takes a color value.
        textView.setTextColor(getResources().getColor(color));
        textView.setTextSize(textSize);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = ScreenUtil.dip2px(10, getContext());
        llMenu.addView(textView, lParams);
    }

    /**
     * 获取菜单项
     *
     * @param menuId 菜单id
     */
    public View getMenu(int menuId) {
        // Searches the menu row only; with duplicate ids the first match in child order is
        // returned.
        return llMenu.findViewById(menuId);
    }

    /**
     * 移除菜单
     */
    public void removeMenu(int menuId) {
        // Removes the item that getMenu would return for that id, so with duplicate ids only one
        // item is removed per call.
        llMenu.removeView(llMenu.findViewById(menuId));
    }

    /**
     * Empty hook for subclasses. It receives the clicked menu view, whose id is the menuId given
     * when the item was added.
     */
    public void onMenuItemClick(View v) {

    }

    public void removeAllMenu() {
        // Clears icon and text items alike.
        llMenu.removeAllViews();
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onClick(View v) {

    }
}
