/*
 * Lays out posts in a lazy column and asks for the next page as the user scrolls near the end.
 * PostList owns the scroll state and the near-end check. It delegates the rows to postItems so
 * other lazy lists can reuse them. withLike rebuilds a list after a like response, using the
 * server's values when present and toggling locally otherwise.
 */
package com.cyrerel.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cyrerel.app.data.model.ApiResponse
import com.cyrerel.app.data.model.Post
import com.cyrerel.app.ui.theme.Purple500

/** Post cards that open their post, with the next page asked for near the end, as on the Hot screen. */
@Composable
fun PostList(
    posts: List<Post>,
    navController: NavController,
    isLoadingMore: Boolean,
    onLike: (String) -> Unit,
    onLoadMore: () -> Unit
) {
    // The scroll state is remembered here, so the position survives recomposition but not leaving
    // the screen.
    val listState = rememberLazyListState()
    // derivedStateOf turns every scroll frame into a single boolean. Readers recompose only when
    // that boolean flips.
    val shouldLoadMore by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // The check is true when the last visible index is within three of the item count. For
            // example, with 20 items, index 17 triggers it. The loading spinner row counts toward
            // totalItemsCount.
            last != null && last.index >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // The effect is keyed on the boolean, so it calls onLoadMore once per flip to true, not on
    // every frame. A list short enough to fit on screen fires once straight away.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A click passes navController.navigate the route "post/" plus the post id.
        postItems(posts, navController, isLoadingMore, onLike)
    }
}

/** A card per post, opening the post's route, and a spinner below while the next page loads. */
fun LazyListScope.postItems(
    posts: List<Post>,
    navController: NavController,
    isLoadingMore: Boolean,
    onLike: (String) -> Unit
) {
    // Rows carry no key, so Compose tracks them by position when posts are added or removed.
    items(posts) { post ->
        PostCard(post = post, onClick = { navController.navigate("post/${post.id}") }, onLike = { onLike(post.id) })
    }
    // The spinner is a trailing list item, so it scrolls with the posts instead of covering them.
    if (isLoadingMore) {
        item {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Purple500)
            }
        }
    }
}

/** The posts with the server's answer to a like applied, falling back to a local toggle. */
fun List<Post>.withLike(postId: String, response: ApiResponse): List<Post> = map { post ->
    if (post.id == postId) post.copy(
        liked = response.liked ?: !post.liked,
        likeCount = response.likeCount ?: post.likeCount
    ) else post
}
