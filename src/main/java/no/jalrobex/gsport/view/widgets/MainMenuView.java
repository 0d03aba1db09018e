/*
 * Builds a bar with a menu button and a drop-down grid of six entries, and slides the grid in and
 * out. init inflates the layout into this frame, fills the grid adapter and wires the grid and
 * button listeners. The button and hideMenu(true) both go through mMenuButtonListener, whose
 * animation callbacks keep mIsAnimating, the button's clickability and its label in step with the
 * grid's visibility. Grid clicks are passed by view id to the listener set through
 * setMainMenuClickListener, unless an animation is running.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.view.adapters.MainMenuGridAdapter;

/**
 * Main menu view, which has it's own layout and logic from inflating to counting.
 */
public class MainMenuView extends FrameLayout {
    /**
     * In milliseconds, as Animation.setDuration takes them.
     */
    private static final int ANIMATION_SHOW_DURATION = 500;
    private static final int ANIMATION_HIDE_DURATION = 500;

    /**
     * Until setMainMenuClickListener is called this is null and grid clicks are dropped.
     */
    private MainMenuClickListener mainMenuClickListener;
    private MainMenuGridAdapter mMenuAdapter;
    private GridView mMenuGrid;
    /**
     * The pixel distance the view slides, read once from a dimension resource and truncated to
     * int.
     */
    private int mMenuHeight;
    private Button mMenuOpenButton;
    /**
     * inflate with a non-null root returns that root, so this is this view itself and each slide
     * moves the whole menu view, the button included.
     */
    private View mMainLayout;
    /**
     * Set from an animation's start to its end; while it is set, grid clicks and button presses do
     * nothing.
     */
    private boolean mIsAnimating;

    public MainMenuView(Context context) {
        super(context);
        init();
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMainLayout = LayoutInflater.from(getContext()).inflate(R.layout.main_menu, this);
        // The order the entries are added is the order they appear in the grid.
        ArrayList<MainMenuGridAdapter.TopMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_g_deal, R.string.menu_g_deal));
        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_tips_archive, R.string.menu_tips_archive));

        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_birthday_deal, R.string.menu_birthday_deal));
        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_your_page, R.string.menu_your_page));
        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_store_finder, R.string.menu_store_finder));

        menuItems.add(new MainMenuGridAdapter.TopMenuItem(R.drawable.ic_menu_info, R.string.menu_info));

        mMenuAdapter = new MainMenuGridAdapter(getContext(), menuItems);
        mMenuGrid = (GridView) findViewById(R.id.top_menu);
        mMenuGrid.setAdapter(mMenuAdapter);
        mMenuGrid.setOnItemClickListener(mMenuListener);
        mMenuAdapter.notifyDataSetChanged();
        mMenuHeight = (int) getContext().getResources().getDimension(R.dimen.main_menu_height);
        mMenuOpenButton = (Button) findViewById(R.id.navigation_bar_menu_button);
        mMenuOpenButton.setOnClickListener(mMenuButtonListener);
    }

    /**
     * Sets counter for additional information for specified drawable.
     *
     * @param drawableId Drawable resource id.
     * @param count Number to set.
     */
    public void setCounter(int drawableId, int count) {
        // Entries are matched by icon resource id and only the first match is updated; if none
        // match, no count changes but the grid is still refreshed.
        for (MainMenuGridAdapter.TopMenuItem item : mMenuAdapter.getItemsList()) {
            if (item.icon == drawableId) {
                item.count = count;
                break;
            }
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Hides main menu grid if it's visible.
     *
     * @param isAnimated True if animation should be played.
     */
    public void hideMenu(boolean isAnimated) {
        // If the grid is already gone, nothing happens.
        if (mMenuGrid.getVisibility() == VISIBLE) {
            if (isAnimated) {
                // The listener ignores its view argument, so null is passed; this plays the same
                // slide-up as a button press and does nothing if an animation is running.
                mMenuButtonListener.onClick(null);
            } else {
                // Hides at once without moving the view, then puts the button back in its
                // closed-menu look.
                mMenuGrid.setVisibility(GONE);
                toggleMenuButton(true);
            }
        }
    }

    /**
     * True means the menu is closed, so the button shows the open background and label; false
     * shows the close look.
     */
    private void toggleMenuButton(boolean isMenuClose) {
        mMenuOpenButton.setBackgroundResource(isMenuClose ? R.drawable.navigation_bar_menu_button : R.drawable.navigation_bar_button_right);
        mMenuOpenButton.setText(isMenuClose ? R.string.menu_button_open : R.string.menu_button_close);
    }

    private AdapterView.OnItemClickListener mMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            if (!mIsAnimating) {
                if (mainMenuClickListener != null) {
                    // Passes the clicked item view's id, not its position.
                    mainMenuClickListener.onMenuButtonClick(v.getId());
                }
            }
        }
    };

    private OnClickListener mMenuButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!mIsAnimating) {
                // The grid's visibility picks the direction: a gone grid slides down, a visible
                // one slides up.
                if (mMenuGrid.getVisibility() == View.GONE) {
                    // Made visible before the animation starts, so the grid is laid out and drawn
                    // while it slides in.
                    mMenuGrid.setVisibility(View.VISIBLE);
                    // Example: with a height of 200 px the view starts 200 px above its place and
                    // ends at offset 0.
                    Animation animation = new TranslateAnimation(0, 0, -mMenuHeight, 0);
                    animation.setDuration(ANIMATION_SHOW_DURATION);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The button is disabled for the length of the animation, so a second
                            // press cannot start another slide.
                            mMenuOpenButton.setClickable(false);
                            mIsAnimating = true;
                            mMenuGrid.setVisibility(View.VISIBLE);
                            toggleMenuButton(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mMenuOpenButton.setClickable(true);
                            mIsAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mMainLayout.startAnimation(animation);
                } else {
                    Animation animation = new TranslateAnimation(0, 0, 0, -mMenuHeight);
                    animation.setDuration(ANIMATION_HIDE_DURATION);
                    // Holds the view at -mMenuHeight after the last frame, so it does not jump
                    // back into view before onAnimationEnd hides the grid.
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mMenuOpenButton.setClickable(false);
                            mIsAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggleMenuButton(true);
                            // The grid is hidden before clearAnimation, so when the offset is
                            // dropped the view returns to its place without the grid.
                            mMenuGrid.setVisibility(View.GONE);
                            mMainLayout.clearAnimation();
                            mMenuOpenButton.setClickable(true);
                            mIsAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mMainLayout.startAnimation(animation);
                }
            }
        }
    };

    public void setMainMenuClickListener(MainMenuClickListener mainMenuClickListener) {
        this.mainMenuClickListener = mainMenuClickListener;
    }

    public static interface MainMenuClickListener {
        void onMenuButtonClick(int viewId);
    }
}
