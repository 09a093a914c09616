/*
 * Offers two upload packs. Tapping one starts PayActivity with the price as a long "price" extra
 * and the label as "title". The screen is started without asking for a result, so nothing about
 * the purchase comes back here.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import fenratra.emoticon.com.emoticon.R;

/**
 * 购买上传数量: each offer opens PayActivity with its price in fen and its title.
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        initTitle("购买上传数量");
        findViewById(R.id.buy_tv_500).setOnClickListener(this);
        findViewById(R.id.buy_tv_1000).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_tv_500:
                pay(500L, "500张上传");
                break;
            case R.id.buy_tv_1000:
                pay(1000L, "1000张上传");
                break;
        }
    }

    private void pay(long price, String title) {
        Intent intent = new Intent(this, PayActivity.class);
        // Put as a long, so the reader must use getLongExtra; an int read would miss it and get
        // its default.
        intent.putExtra("price", price);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
