/*
 * Gives empty defaults for click, animation and flow-item callbacks, so a subclass overrides only
 * what it needs.
 */
package fenratra.emoticon.com.emoticon.view.flowview;

import android.view.View;

public abstract class OnFlowClickListener implements View.OnClickListener {

    public void startAnimation(View view,int animationType){

    }

    @Override
    public void onClick(View v) {

    }

    public void onClickedView(View v, Object vData, int index, int position) {

    }
}
