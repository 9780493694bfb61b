/*
 * Draws a list of amplitude samples as a row of rounded vertical bars centred in the padded area,
 * colouring the bars before the playback progress with the active paint and the rest with the
 * inactive one. setWaveform and setProgress store state and invalidate, and onDraw fits the
 * samples to the available width by interpolating them down when there are more samples than bars
 * that fit. When onSeek is set, a touch or drag turns the finger position into a 0..1 fraction,
 * updates progress immediately and reports it through onSeek. Height defaults to 32dp plus
 * vertical padding.
 */
package org.caltevex.mygram.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Компактный Canvas-виджет для отрисовки аудио-волны.
 * Цвет активных баров берётся из атрибута темы, размеры и скругление —
 * из фиксированных dp-констант.
 */
class AudioWaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Amplitudes expected in 0..1; each value is clamped when drawn, so out-of-range input only
     * saturates the bar height.
     */
    private var samples: List<Float> = emptyList()
    /**
     * Fraction of playback in 0..1; both setProgress and touch seeking clamp into this range
     * before storing.
     */
    private var progress = 0f
    private val activePaint: Paint
    private val inactivePaint: Paint
    /**
     * When null, touches are left to the default View handling and the waveform does not react to
     * the finger.
     */
    var onSeek: ((Float) -> Unit)? = null
    /**
     * Set only by an ACTION_DOWN that this view handled, so MOVE and UP events are consumed only
     * for a gesture that started here.
     */
    private var isSeeking = false

    // Параметры отрисовки в dp (фиксированные значения)
    private val barWidthDp = 3f
    private val gapWidthDp = 1.5f
    private val minBarHeightDp = 2f
    private val cornerRadiusDp = 1.5f

    // Кэшированные параметры в пикселях
    private val density = resources.displayMetrics.density
    /**
     * Converted once at construction, e.g. at density 2 a bar is 6px wide with a 3px gap.
     */
    private val barWidthPx = barWidthDp * density
    private val gapWidthPx = gapWidthDp * density
    private val minBarHeightPx = minBarHeightDp * density
    private val cornerRadiusPx = cornerRadiusDp * density

    private val rectF = RectF()

    init {
        // Initialize paints
        activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            val typedValue = TypedValue()
            // Resolved from the theme with resolveRefs true, so typedValue.data holds the final
            // colour int; setActiveColor can replace it later.
            context.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true)
            color = typedValue.data
            style = Paint.Style.FILL
        }

        inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, android.R.color.darker_gray)
            style = Paint.Style.FILL
        }
    }

    fun setWaveform(waveform: List<Float>) {
        samples = waveform
        invalidate()
    }

    /**
     * Out-of-range values are clamped, e.g. 1.4 becomes 1 and every bar is drawn active.
     */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun setActiveColor(color: Int) {
        activePaint.color = color
        invalidate()
    }

    fun setInactiveColor(color: Int) {
        inactivePaint.color = color
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (onSeek == null) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isSeeking = true
                // Stops a scrolling parent from taking over the drag, so horizontal seeking keeps
                // receiving MOVE events until UP or CANCEL releases it.
                parent?.requestDisallowInterceptTouchEvent(true)
                handleSeekTouch(event.x)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isSeeking) {
                    handleSeekTouch(event.x)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isSeeking) {
                    isSeeking = false
                    parent?.requestDisallowInterceptTouchEvent(false)
                    // The release position is also reported, so the last seek matches where the
                    // finger lifted.
                    handleSeekTouch(event.x)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun handleSeekTouch(touchX: Float) {
        val contentWidth = width - paddingStart - paddingEnd
        if (contentWidth <= 0f) return
        // Maps the touch into the padded content area, e.g. width 200, padding 10 on each side,
        // touch at x 100 gives 90 / 180 = 0.5; touches outside the content clamp to 0 or 1.
        val normalized = ((touchX - paddingStart) / contentWidth).coerceIn(0f, 1f)
        progress = normalized
        invalidate()
        onSeek?.invoke(normalized)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (samples.isEmpty()) return

        val contentWidth = width - paddingStart - paddingEnd
        val contentHeight = height - paddingTop - paddingBottom
        val left = paddingStart.toFloat()
        val centerY = paddingTop + contentHeight / 2f

        // Сколько баров помещается по ширине (не меньше одного)
        val barUnitWidth = barWidthPx + gapWidthPx
        // Adding one gap to the width accounts for the last bar having no trailing gap, e.g. 100px
        // wide with 9px per bar gives (100 + 3) / 9 = 11 bars.
        val visibleBars =
            ((contentWidth + gapWidthPx) / barUnitWidth).toInt().coerceAtLeast(1)

        // Подготавливаем массив для отрисовки
        val drawSamples = if (samples.size <= visibleBars) {
            samples
        } else {
            resample(samples, visibleBars)
        }

        // Центрируем бары если осталось место
        val totalBarsWidth = drawSamples.size * barWidthPx + (drawSamples.size - 1) * gapWidthPx
        // With 11 bars of 6px and 10 gaps of 3px the bars take 96px, so in a 100px area they start
        // 2px from the left padding.
        val startX = left + (contentWidth - totalBarsWidth) / 2f

        for (i in drawSamples.indices) {
            val v = drawSamples[i].coerceIn(0f, 1f)
            // Scales between the minimum and the full content height, e.g. content 64px, minimum
            // 4px, value 0.5 gives 4 + 60 * 0.5 = 34px.
            val barHeight = (minBarHeightPx + (contentHeight - minBarHeightPx) * v)
                .coerceAtLeast(minBarHeightPx)
            val x = startX + i * barUnitWidth
            val top = centerY - barHeight / 2f
            val bottom = centerY + barHeight / 2f
            // Бар активен, если его относительная позиция меньше прогресса
            val isActive =
                drawSamples.isNotEmpty() && (i.toFloat() / drawSamples.size) < progress
            val paint = if (isActive) activePaint else inactivePaint
            rectF.set(x, top, x + barWidthPx, bottom)
            canvas.drawRoundRect(rectF, cornerRadiusPx, cornerRadiusPx, paint)
        }
    }

    /**
     * Linear interpolation between neighbouring samples, e.g. 10 inputs to 4 outputs samples
     * positions 0, 2.5, 5 and 7.5, so the second output is the average of inputs 2 and 3.
     */
    private fun resample(input: List<Float>, targetSize: Int): List<Float> {
        if (input.isEmpty() || targetSize <= 0) return emptyList()
        if (input.size == targetSize) return input
        val result = ArrayList<Float>(targetSize)
        for (i in 0 until targetSize) {
            val pos = i.toFloat() / targetSize * input.size
            val idx = pos.toInt().coerceIn(0, input.lastIndex)
            // Clamping makes the last position reuse the final sample instead of reading past the
            // end.
            val next = (idx + 1).coerceIn(0, input.lastIndex)
            val frac = pos - idx
            val value = input[idx] * (1 - frac) + input[next] * frac
            result.add(value)
        }
        return result
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Высота по умолчанию 32dp
        val defaultHeightDp = 32
        val desiredHeight = (defaultHeightDp * density).toInt() + paddingTop + paddingBottom
        // The resolved height is always passed down as EXACTLY, e.g. 64px plus padding at density
        // 2 unless the parent's spec limits or fixes it.
        val measuredHeight = MeasureSpec.makeMeasureSpec(
            View.resolveSize(desiredHeight, heightMeasureSpec),
            MeasureSpec.EXACTLY
        )
        super.onMeasure(widthMeasureSpec, measuredHeight)
    }
}
