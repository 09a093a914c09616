package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.fragment.HotFragment;
import fenratra.emoticon.com.emoticon.fragment.MineFragment;
import fenratra.emoticon.com.emoticon.fragment.SearchFragment;

/**
 * The main screen: a pager over the three tabs 表情库, 热门 and 我的, with a tab bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager main_vp;
    private TextView[] tabs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_vp = findViewById(R.id.main_vp);
        tabs = new TextView[]{findViewById(R.id.main_tv_search), findViewById(R.id.main_tv_hot), findViewById(R.id.main_tv_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // A new main screen loads the whole library anyway, so an earlier download's flag is spent.
        DbEmotionSave.isDbUpdate = false;
        final Fragment[] fragments = {new SearchFragment(), new HotFragment(), new MineFragment()};
        // All three pages stay created, so no tab is shown before its view exists.
        main_vp.setOffscreenPageLimit(2);
        main_vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        main_vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                main_vp.setCurrentItem(i);
            }
        }
    }

    /** The picture picker answers this activity; the tabs' fragments get its pictures. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Constant.Local_Insert_Emotion || resultCode != RESULT_OK) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
