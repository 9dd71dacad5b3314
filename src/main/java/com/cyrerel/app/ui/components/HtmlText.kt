/*
 * Renders post text in a platform TextView after rewriting it so it displays well. Named entities
 * become characters, and thumbnail paths point at the full image. Markdown images and bare image
 * links become img tags, and other bare links become anchors. Images are then reduced to a
 * placeholder or removed. The result is wrapped in a font tag with the theme's text colour and
 * parsed with Html.fromHtml in the AndroidView's update step.
 */
package com.cyrerel.app.ui.components

import android.graphics.Color
import android.text.Html
import android.widget.TextView
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.cyrerel.app.ui.theme.Purple500

/**
 * html may be raw HTML, Markdown image syntax or plain text with URLs; cardMode limits the text to
 * five lines and drops every image.
 */
@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier,
    cardMode: Boolean = false
) {
    // Read during composition, because MaterialTheme is not reachable inside factory or update.
    val textColorArgb = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.87f).toArgb()
    val linkColorArgb = Purple500.toArgb()

    // Card mode caps the preview at five lines.
    val maxLines = if (cardMode) 5 else Int.MAX_VALUE

    // Runs before the image regex so Markdown images and bare image URLs are counted and replaced
    // too.
    val processedHtml = preprocessContent(html)

    // 图片标签替换为占位符；卡片模式或多张图片时直接去掉
    val imgRegex = Regex(
        "<img\\s+[^>]*/?>",
        RegexOption.IGNORE_CASE
    )
    // Counted before replacement: a single image becomes a placeholder, while two or more are all
    // dropped, as is every image in card mode.
    val imgCount = imgRegex.findAll(processedHtml).count()
    val htmlWithPlaceholders = imgRegex.replace(processedHtml) { _ ->
        if (!cardMode && imgCount <= 1) "📷 [图片]" else ""
    }
    // 去掉替换后留下的空段落
    val cleanedHtml = Regex("<p[^>]*>\\s*</p>").replace(htmlWithPlaceholders, "")

    // The font color takes only RGB, so alpha is masked off and the 0.87 above is lost; 0xDE123456
    // becomes "#123456".
    val colorHex = "#%06X".format(textColorArgb and 0xFFFFFF)
    // The wrapper colours all text that isn't coloured otherwise; links keep the link colour set
    // on the view.
    val wrappedHtml = "<font color=\"$colorHex\">${cleanedHtml}</font>"

    // factory builds the TextView once; update runs on first display and after recompositions, so
    // everything that depends on html or cardMode is set there.
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                setLinkTextColor(linkColorArgb)
                textSize = 17f
                setLineSpacing(4f, 1f)
                // With clicks and focus off, taps reach the Compose parent, such as a card. No
                // movement method is set, so links are coloured but don't open.
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
                // Transparent, so the Compose background shows through.
                setBackgroundColor(Color.TRANSPARENT)
            }
        },
        modifier = modifier,
        update = { textView ->
            textView.maxLines = maxLines
            val newSpanned = Html.fromHtml(wrappedHtml, Html.FROM_HTML_MODE_LEGACY)
            // 强制刷新：当内容相同时，先清空再重新设置以触发重绘
            if (textView.text?.toString() == newSpanned.toString()) {
                textView.text = null
            }
            textView.text = newSpanned

        }
    )
}

/**
 * Order matters. Entities are decoded first so URLs written with them are found. Markdown images
 * become img tags before the bare-URL steps. Each later pattern skips a URL right after a quote or
 * '=', so URLs already inside src or href attributes are left alone.
 */
private fun preprocessContent(content: String): String {
    var result = content
    result = decodeHtmlEntities(result)
    // Points thumbnail paths at the full image, e.g. "/img/thumb_a.jpg" becomes "/img/a.jpg".
    result = result.replace("/thumb_", "/")

    // 1. Markdown 图片语法 ![alt](url) → <img src="url">
    result = Regex("!\\[([^\\]]*)\\]\\(([^)]+)\\)").replace(result) { match ->
        "<img src=\"${match.groupValues[2]}\" />"
    }

    // 2. 裸露的图片 URL（不在 <img> 标签内且未被 " 或 ' 包围的）→ <img src="url">
    result = Regex(
        "(?<![\"'=])(https?://[^\\s<>]+?\\.(?:jpg|jpeg|png|gif|webp)(?:\\?[^\\s<>]*)?+)(?![\"'<])",
        RegexOption.IGNORE_CASE
    ).replace(result) { match ->
        "<img src=\"${match.value}\" />"
    }

    // 3. 裸露的普通 URL → <a href="url">url</a>
    result = Regex("(?<![\"'=])(https?://[^\\s<>]++)(?![\"'<\\]])").replace(result) { match ->
        val url = match.value
        // Image URLs that step 2 skipped, such as one followed by a quote, stay plain text instead
        // of becoming links.
        if (url.matches(Regex(".*\\.(jpg|jpeg|png|gif|webp)(\\?.*)?$", RegexOption.IGNORE_CASE))) {
            match.value
        } else {
            "<a href=\"$url\">$url</a>"
        }
    }

    return result
}

/**
 * Only these named entities are replaced, literally and one after another; all others, numeric
 * ones included, are left for Html.fromHtml.
 */
private fun decodeHtmlEntities(text: String): String {
    return text
        .replace("&ldquo;", "\u201C")
        .replace("&rdquo;", "\u201D")
        .replace("&lsquo;", "\u2018")
        .replace("&rsquo;", "\u2019")
        .replace("&mdash;", "\u2014")
        .replace("&ndash;", "\u2013")
        .replace("&hellip;", "\u2026")
        .replace("&laquo;", "\u00AB")
        .replace("&raquo;", "\u00BB")
        .replace("&middot;", "\u00B7")
        .replace("&bull;", "\u2022")
        .replace("&nbsp;", "\u00A0")
        .replace("&ensp;", "\u2002")
        .replace("&emsp;", "\u2003")
        .replace("&thinsp;", "\u2009")
        .replace("&minus;", "\u2212")
        .replace("&times;", "\u00D7")
        .replace("&divide;", "\u00F7")
        .replace("&plusmn;", "\u00B1")
        .replace("&deg;", "\u00B0")
        .replace("&copy;", "\u00A9")
        .replace("&reg;", "\u00AE")
        .replace("&trade;", "\u2122")
        .replace("&euro;", "\u20AC")
        .replace("&pound;", "\u00A3")
        .replace("&yen;", "\u00A5")
        .replace("&larr;", "\u2190")
        .replace("&rarr;", "\u2192")
        .replace("&uarr;", "\u2191")
        .replace("&darr;", "\u2193")
        .replace("&harr;", "\u2194")
}
