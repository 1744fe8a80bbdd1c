/*
 * Collapses and restores a top view with a 500 ms vertical shrink. At the same time it slides the
 * view below up or down by the top view's height, and it hides the static MapActivity.button while
 * the top view is collapsed. A flag makes each call do nothing when the panel is already in the
 * requested state. When the slide ends, the listener rewrites the lower view's RelativeLayout
 * rules to match its new place and clears both animations, so the final position comes from
 * layout, not from fill-after transforms.
 */
package com.velvevo.calltaxi;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class VerticalZoom {

    MapActivity mapActivity;
    //動畫物件
    private View _upview = null, _downview = null;
    //上View是否顯示及其高度
    private boolean _isupviewshow = true;
    private int _upviewheight = 0;
    //初始化
    public VerticalZoom(View upLayout,View downLayout){
            _upview = upLayout;
            _downview = downLayout;
    }
    //縮小
    public void shrinkUpView() {
        initUpViewHeight();
        if (_isupviewshow) {
            _isupviewshow = false;
            // 建立上View的縮放動畫及底下View的位移動畫
            ScaleAnimation downscale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);
            downscale.setDuration(500);
            downscale.setFillAfter(true);
            // Moves the lower view up by the cached height, e.g. 200 px up for a 200 px top view,
            // to close the gap left by the shrink.
            TranslateAnimation translateAnimation = new TranslateAnimation(_downview.getX(), _downview.getX(), 0, -_upviewheight);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new DownViewListener());
            _upview.startAnimation(downscale);
            _downview.startAnimation(translateAnimation);

            MapActivity.button.setVisibility(View.GONE);
        }
    }
    //放大
    public void extendUpView() {
        initUpViewHeight();
        if (!_isupviewshow) {
            _isupviewshow = true;
            MapActivity.button.setVisibility(View.VISIBLE);
            // 建立上View的縮放動畫及底下View的位移動畫
            ScaleAnimation upscale = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);
            upscale.setDuration(500);
            upscale.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(_downview.getX(), _downview.getX(), 0,_upviewheight);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new DownViewListener());
            _upview.startAnimation(upscale);
            _downview.startAnimation(translateAnimation);
        }
    }
    //初始化高度
    private void initUpViewHeight(){
        // The height is read once and cached. If it is read before layout it is 0, so the next
        // call reads it again, and until then the slide distance is 0.
        if(_upviewheight == 0){
            _upviewheight = _upview.getHeight();
        }
    }
    //監聽功能
    private class DownViewListener implements Animation.AnimationListener{
        @Override
        public void onAnimationEnd(Animation animation) {
            // Keeps the lower view's current height and wraps its width. The rule chosen follows
            // the state flag, which is flipped before the animation starts.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,_downview.getHeight());
            if(_isupviewshow) {
                //底下View在上View的下面
                lp.addRule(RelativeLayout.BELOW, _upview.getId());
            }else
            {
                //上View收起時，底下View貼齊頂端
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, _upview.getId());
            }
            _downview.setLayoutParams(lp);
            _upview.clearAnimation();
            _downview.clearAnimation();
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
