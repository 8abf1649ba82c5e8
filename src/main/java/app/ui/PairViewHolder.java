package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 实时互动 -> 问答 -> 查看已有问题-答案列表 -> 问答对单元格UI封装
 */
public final class PairViewHolder {

    /**容纳问题文本视图*/
    public LinearLayout questionContainer;

    /**编辑按钮*/
    public TextView editView;
}
