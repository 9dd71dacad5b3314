/*
 * Renders one post as a clickable card and formats the counts shown on it. The card shows the
 * author, time, optional title, an HTML preview of the content, and a likes and comments row.
 * PostCard holds no state of its own: it reads a Post and reports taps through two callbacks.
 * Opening the post and liking it go to separate handlers, and formatCount shortens the numbers.
 */
package com.cyrerel.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrerel.app.data.model.Post
import com.cyrerel.app.ui.theme.LikeRed
import com.cyrerel.app.ui.theme.TextSecondary
import com.cyrerel.app.ui.theme.TextTertiary

/** One post in a list: author, time, title, the content as a card preview, likes and comments. */
@Composable
fun PostCard(post: Post, onClick: () -> Unit, onLike: () -> Unit) {
    // The whole card opens the post. The like IconButton inside takes its own taps, so liking does
    // not also navigate.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When the display name is empty, the username is shown in its place.
                Text(
                    text = post.name.ifEmpty { post.username },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(8.dp))
                Text(text = post.createdAt, color = TextTertiary, fontSize = 12.sp)
            }
            // An empty title leaves no gap, because the Text is skipped entirely.
            if (post.title.isNotEmpty()) {
                Text(
                    text = post.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            // The content is passed as HTML with cardMode set. The detail screen calls HtmlText
            // without it for the full body.
            HtmlText(html = post.content, modifier = Modifier.padding(top = 4.dp), cardMode = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The tap only reports the like. The icon, tint and count change only after the
                // caller sends back a new Post with liked and likeCount updated.
                IconButton(onClick = onLike) {
                    Icon(
                        imageVector = if (post.liked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (post.liked) "已赞" else "点赞",
                        tint = if (post.liked) LikeRed else TextSecondary,
                        modifier = Modifier.size(20.dp)
                    )
                }
                Text(text = formatCount(post.likeCount), color = TextSecondary, fontSize = 13.sp)
                Spacer(Modifier.width(24.dp))
                Icon(
                    imageVector = Icons.Outlined.ChatBubbleOutline,
                    contentDescription = "评论",
                    tint = TextSecondary,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(text = formatCount(post.commentCount), color = TextSecondary, fontSize = 13.sp)
            }
        }
    }
}

/** Counts from ten thousand show as "1.2w", from a thousand as "3.4k", truncated like the scores. */
fun formatCount(count: Int): String = when {
    // Integer division truncates rather than rounds. For example, 12345 gives 12345/10000 = 1 and
    // 2345/1000 = 2, so "1.2w". 19999 gives "1.9w".
    count >= 10000 -> "${count / 10000}.${count % 10000 / 1000}w"
    // For example, 3456 gives 3 and 456/100 = 4, so "3.4k". Values below 1000, including
    // negatives, fall through to the plain number.
    count >= 1000 -> "${count / 1000}.${count % 1000 / 100}k"
    else -> "$count"
}
