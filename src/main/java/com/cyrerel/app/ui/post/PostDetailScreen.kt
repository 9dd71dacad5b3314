/*
 * Shows a single post with its comments, and lets the user like, comment, open the author, or
 * delete the post. PostDetailScreen renders PostDetailUiState from PostDetailViewModel and
 * forwards every action with the postId from the route. Loading starts once per postId. After a
 * successful delete, the id goes back through leaveResult under DELETED_POST_ID, and the list the
 * post came from removes it.
 */
package com.cyrerel.app.ui.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.components.HtmlText
import com.cyrerel.app.ui.components.leaveResult
import com.cyrerel.app.ui.components.formatCount
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.LikeRed
import com.cyrerel.app.ui.theme.TextSecondary
import com.cyrerel.app.ui.theme.TextTertiary

/** Key under which a deleted post's id is handed back to the list the post was opened from. */
const val DELETED_POST_ID = "deletedPostId"

/**
 * postId comes from the navigation route and is passed to every view model action, since the
 * screen keeps no copy of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(
    postId: String,
    navController: NavController,
    viewModel: PostDetailViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on postId, so returning to the same composition does not reload the post. A different
    // id does.
    LaunchedEffect(postId) { viewModel.loadPost(postId) }
    LaunchedEffect(uiState.isDeleted) {
        if (uiState.isDeleted) {
            // HomeScreen receives this id and drops the post from its timeline without reloading.
            navController.leaveResult(DELETED_POST_ID, postId)
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帖子详情") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "back")
                    }
                },
                actions = {
                    if (uiState.canManage && !uiState.isDeleting) {
                        IconButton(onClick = { viewModel.deletePost(postId) }) {
                            Icon(Icons.Default.Delete, contentDescription = "删除")
                        }
                    }
                }
            )
        },
        bottomBar = {
            if (uiState.isLoggedIn && uiState.post != null) {
                // The comment bar is shown only when the user is logged in and the post has
                // loaded. Logged-out users get a login link inside the content instead.
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = uiState.commentText,
                        onValueChange = viewModel::updateCommentText,
                        placeholder = { Text("写评论…") },
                        modifier = Modifier.weight(1f)
                    )
                    // Sending is disabled while a comment is in flight, so one tap sends at most
                    // one request.
                    TextButton(
                        onClick = { viewModel.sendComment(postId) },
                        enabled = !uiState.isSendingComment
                    ) { Text("发送") }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Copying the post to a local val lets the null checks below smart-cast it, which the
            // delegated uiState would not allow.
            val post = uiState.post
            // The spinner shows only while nothing has loaded yet. A reload over an existing post
            // keeps showing the post.
            when {
                post == null && uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // With no post and no error message, this shows an empty text.
                post == null -> Text(uiState.error ?: "", color = ErrorRed, modifier = Modifier.align(Alignment.Center))
                else -> LazyColumn(contentPadding = PaddingValues(16.dp)) {
                    item {
                        Column {
                            // An empty title is skipped, unlike the author name, which falls back
                            // to the username.
                            if (post.title.isNotEmpty()) Text(post.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 8.dp)) {
                                // The tap uses the username for the "user/" route, even when a
                                // display name is shown.
                                Text(
                                    text = post.name.ifEmpty { post.username },
                                    fontWeight = FontWeight.SemiBold,
                                    modifier = Modifier.clickable { navController.navigate("user/${post.username}") }
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(post.createdAt, color = TextTertiary, fontSize = 12.sp)
                            }
                            // HtmlText is used without cardMode here, whereas PostCard passes
                            // cardMode = true.
                            HtmlText(html = post.content)
                            // Once the post is shown, later errors appear inline under the content
                            // instead of replacing the screen.
                            uiState.error?.let { Text(it, color = ErrorRed) }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The icon and tint below follow post.liked, so they change only
                                // when the view model publishes an updated post.
                                IconButton(onClick = { viewModel.likePost(postId) }) {
                                    Icon(
                                        imageVector = if (post.liked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                        contentDescription = if (post.liked) "已赞" else "点赞",
                                        tint = if (post.liked) LikeRed else TextSecondary
                                    )
                                }
                                Text(formatCount(post.likeCount), color = TextSecondary)
                                Spacer(Modifier.width(24.dp))
                                // The count is the size of the loaded comments list, not a count
                                // field on the post.
                                Text("评论 ${formatCount(uiState.comments.size)}", color = TextSecondary)
                            }
                            HorizontalDivider()
                            // This is the only comment entry point for logged-out users, because
                            // the bottom bar is hidden for them.
                            if (!uiState.isLoggedIn) {
                                TextButton(onClick = { navController.navigate("auth") }) { Text("登录后评论") }
                            }
                        }
                    }
                    // Each comment is its own lazy item after the header item, so long threads
                    // render lazily.
                    items(uiState.comments) { comment ->
                        Column(modifier = Modifier.padding(vertical = 8.dp)) {
                            Row {
                                // The commenter's name falls back to the username when empty, the
                                // same rule used for post authors.
                                Text(comment.name.ifEmpty { comment.username }, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                                Spacer(Modifier.width(8.dp))
                                Text(comment.createdAt, color = TextTertiary, fontSize = 12.sp)
                            }
                            Text(comment.content, color = MaterialTheme.colorScheme.onSurface)
                        }
                    }
                }
            }
        }
    }
}
