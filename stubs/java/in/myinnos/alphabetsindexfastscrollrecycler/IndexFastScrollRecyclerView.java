// A stand-in for the alphabetsindex-fast-scrollrecycler library's IndexFastScrollRecyclerView,
// because that library is not served here.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose adapter's SectionIndexer sections are drawn as an index bar on the right.
 * The bar spans x from width - margin - barWidth to width - margin and y from margin to
 * height - margin (margin in px, default 5dp; barWidth = 20dp); sections share its height evenly.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final float density = getResources().getDisplayMetrics().density;
    private final float barWidth = 20 * density;
    private final float previewSize = 50 * density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float margin = 5 * density;
    private boolean strokeVisible = true;
    private boolean touching;
    private String previewLetter;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.DKGRAY);
        barTextPaint.setColor(Color.WHITE);
        barTextPaint.setTextAlign(Paint.Align.CENTER);
        barTextPaint.setTextSize(12 * density);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.BLACK);
        previewPaint.setColor(Color.DKGRAY);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(30 * density);
    }

    public void setIndexBarStrokeVisibility(boolean visible) {
        strokeVisible = visible;
        invalidate();
    }

    public void setPreviewColor(int colorRes) {
        setColor(previewPaint, colorRes);
    }

    public void setPreviewTextColor(int colorRes) {
        setColor(previewTextPaint, colorRes);
    }

    public void setIndexBarColor(int colorRes) {
        setColor(barPaint, colorRes);
    }

    public void setIndexBarTextColor(int colorRes) {
        setColor(barTextPaint, colorRes);
    }

    private void setColor(Paint paint, int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        this.margin = margin;
        invalidate();
    }

    private Object[] sections() {
        Object[] sections = getAdapter() instanceof SectionIndexer
                ? ((SectionIndexer) getAdapter()).getSections() : null;
        return sections == null ? new Object[0] : sections;
    }

    private RectF bar() {
        return new RectF(getWidth() - margin - barWidth, margin, getWidth() - margin, getHeight() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        RectF bar = bar();
        // Drawn square and fully opaque, while the library rounds the bar's corners and draws it
        // partly transparent by default.
        canvas.drawRect(bar, barPaint);
        if (strokeVisible) {
            canvas.drawRect(bar, strokePaint);
        }
        float slot = bar.height() / sections.length;
        float textOffset = (barTextPaint.ascent() + barTextPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + slot * (i + 0.5f) - textOffset, barTextPaint);
        }
        if (touching && previewLetter != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawRect(cx - previewSize / 2, cy - previewSize / 2, cx + previewSize / 2, cy + previewSize / 2, previewPaint);
            canvas.drawText(previewLetter, cx, cy - (previewTextPaint.ascent() + previewTextPaint.descent()) / 2, previewTextPaint);
        }
    }

    private boolean inBar(MotionEvent e) {
        return sections().length > 0 && bar().contains(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return (e.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(e)) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = inBar(e);
        }
        if (!touching) {
            return super.onTouchEvent(e);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            scrollToSectionAt(e.getY());
        }
        invalidate();
        return true;
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = sections();
        RectF bar = bar();
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        previewLetter = String.valueOf(sections[section]);
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            layoutManager.scrollToPosition(position);
        }
    }
}
