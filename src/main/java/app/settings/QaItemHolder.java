/*
 * Caches a question-answer row's line container and index label so a recycled row can be reused.
 */
package app.settings;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class QaItemHolder {
	// 显示所有问答信息的线性布局
	public LinearLayout container;

	public TextView label;
}
