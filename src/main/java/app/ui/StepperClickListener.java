/*
 * Steps a script-count field up or down by 5 and refreshes the estimated cost text, which shows
 * the count divided by 5. Mode 0 increases the count and shows a toast once it is already 50 or
 * more; other modes decrease it and do nothing once it is 5 or below.
 */
package app.ui;

import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.text.StringJoiner;
import com.garrato.af_pub.activity.AiAfterSaleScriptsActivity;

/**
 * 步进点击监听器
 */
public final class StepperClickListener implements View.OnClickListener 
{
    public final int mode;
    public final AiAfterSaleScriptsActivity activity;
    public final EditText input;
    public final TextView pointsView;

    /**
     * 构造
     * 
     * @param _activity 目标 Activity
     * @param _input 输入框
     * @param _pointsView 点数显示
     * @param _mode 模式：0=增加，其他=减少
     */
    public StepperClickListener(AiAfterSaleScriptsActivity _activity, EditText _input, TextView _pointsView, int _mode) 
    {
        this.mode = _mode;
        this.activity = _activity;
        this.input = _input;
        this.pointsView = _pointsView;
    }
    

    private void increase(EditText countInput, TextView pointsText, AiAfterSaleScriptsActivity activity)
    {
        int count = AiPromotionScriptsActivity.readInt(countInput);
        // The check uses the value before adding, so 45 becomes 50 and the next click shows the
        // toast.
        if(count<50) // 最多一次生成50条
        {
            count+=5;
            countInput.setText(String.valueOf(count));
            // Integer division: 50 gives 10 points, 35 gives 7.
            pointsText.setText(StringJoiner.concat(count/5,"预计消耗文案点数："));
        }
        else Toast.makeText(activity,"最多一次生成50条话术",Toast.LENGTH_SHORT).show();
    }

    private void decrease(EditText countInput, TextView pointsText, AiAfterSaleScriptsActivity activity)
    {
        int count=AiPromotionScriptsActivity.readInt(countInput);
        // Only counts above 5 drop, so 10 becomes 5 with 1 point and further clicks do nothing.
        if(count>5)
        {
            count-=5;
            countInput.setText(String.valueOf(count));
            pointsText.setText(StringJoiner.concat(count/5,"预计消耗文案点数："));
        }
    }
    

    @Override
    public void onClick(View v) 
    {
        switch (this.mode)
        {
        case 0:
            increase(this.input, this.pointsView, this.activity);
            return;
        default:
            decrease(this.input, this.pointsView, this.activity);
        }
    }
}
