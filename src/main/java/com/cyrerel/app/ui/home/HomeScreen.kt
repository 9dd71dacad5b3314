/*
 * Shows the home timeline with pull to refresh, paging, likes, and a button to write a post.
 * HomeScreen only renders HomeViewModel's state and forwards actions to it. It also reacts to
 * results left by other screens: a post deleted on the detail screen is dropped locally, and a
 * newly created post triggers a reload of the first page.
 */
package com.cyrerel.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.ui.components.BackResultEffect
import com.cyrerel.app.ui.components.PostList
import com.cyrerel.app.ui.post.DELETED_POST_ID
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.TextTertiary

/** Key under which the create-post screen tells the timeline that a post went out. */
const val POST_CREATED = "postCreated"

/**
 * The order of the when branches below decides what fills the refresh box: first-load spinner,
 * then empty text, then the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // A post deleted on the detail screen comes back as its id and is filtered out locally, with
    // no refetch.
    BackResultEffect(navController, DELETED_POST_ID, viewModel::removePost)
    // Creating a post reloads page 1, so the new post shows up in the fetched timeline.
    BackResultEffect(navController, POST_CREATED) { viewModel.refresh() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("首页") },
                actions = {
                    IconButton(onClick = { navController.navigate("create") }) {
                        Icon(Icons.Default.Edit, contentDescription = "写帖子")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The error line sits above the list, so a failed refresh or page load keeps showing
            // the posts already loaded.
            uiState.error?.let { Text(it, color = ErrorRed, modifier = Modifier.padding(16.dp, 8.dp)) }
            PullToRefreshBox(
                isRefreshing = uiState.isRefreshing,
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize()
            ) {
                when {
                    // isLoading is only set for a page 1 load with no posts shown. Later refreshes
                    // use the pull indicator through isRefreshing.
                    uiState.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    // The Box fills the refresh area so the empty text can be centred and the area
                    // can still be pulled.
                    uiState.posts.isEmpty() -> Box(Modifier.fillMaxSize()) {
                        Text("暂无帖子", color = TextTertiary, modifier = Modifier.align(Alignment.Center))
                    }
                    else -> PostList(uiState.posts, navController, uiState.isLoadingMore, viewModel::likePost, viewModel::loadMore)
                }
            }
        }
    }
}
