/*
 * Shows one emotion image in a zoomable PhotoView inside either EmotionDetailActivity or
 * EmotionDetailNetActivity. newInstance stores the Emotion in the arguments; onViewCreated reads
 * it back, loads the image with a progress bar until ImageUtils reports completion, and hands long
 * presses and taps to the host activity. The host's type decides both the image source and which
 * activity's showShare and showOrHide are called.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.EmotionDetailActivity;
import fenratra.emoticon.com.emoticon.activity.EmotionDetailNetActivity;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.listener.OnImageLoadFinishListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;

import com.bm.library.PhotoView;

public class EmotionViewFragment extends Fragment {
    private PhotoView photoView ;
    private ProgressBar detail_pb ;

    /**
     * onViewCreated dereferences getArguments() without a null check, so the fragment needs the
     * arguments set here.
     */
    public static EmotionViewFragment newInstance(Emotion emotion){
        EmotionViewFragment fragment = new EmotionViewFragment() ;
        Bundle bundle = new Bundle() ;
        bundle.putSerializable("emotion" , emotion) ;
        fragment.setArguments(bundle);

        return fragment ;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.item_show_picture, container, false);

        photoView = view.findViewById(R.id.detail_pv);
        detail_pb = view.findViewById(R.id.detail_pb);
        return view ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity() ;
        Bundle bundle = getArguments() ;
        final Emotion emotion = (Emotion) bundle.getSerializable("emotion");
        String path ;
        // Inside EmotionDetailActivity the image comes from the local systemPath; in any other
        // host it is loaded from downUrl.
        if(activity instanceof EmotionDetailActivity) {
             path = emotion.getSystemPath() ;
        }else{
             path = emotion.getDownUrl() ;
        }

        photoView.setVisibility(View.VISIBLE);
        // onFinish hides the progress bar, so it shows while the image loads.
        ImageUtils.loadBigImage(getContext() , path , photoView , new OnImageLoadFinishListener() {
            @Override
            public void onFinish() {
                detail_pb.setVisibility(View.INVISIBLE);
            }
        }) ;

        // enable() turns on PhotoView's pinch zoom.
        photoView.enable();

        //长按
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any host other than EmotionDetailActivity is cast to EmotionDetailNetActivity,
                // so a different host would throw ClassCastException here and in the tap handler.
                if(activity instanceof EmotionDetailActivity) {
                    ((EmotionDetailActivity) getActivity()).showShare(emotion);
                }else {
                    ((EmotionDetailNetActivity) getActivity()).showShare(emotion);
                }
                // Returning true consumes the long press, so lifting the finger does not also
                // fire the click listener below.
                return true;
            }
        });

        //点击事件
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap calls showOrHide on the host activity, with the same two-way cast as the
                // long press.
                if(getActivity() instanceof EmotionDetailActivity) {
                    ((EmotionDetailActivity) getActivity()).showOrHide();
                }else {
                    ((EmotionDetailNetActivity) getActivity()).showOrHide();
                }
            }
        });

    }
}
