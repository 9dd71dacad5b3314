/*
 * Shows a two-level trending screen driven by HotViewModel's uiState. When uiState.selectedTag is
 * null, it lists trending tags ranked by their position, with pull-to-refresh, a retry action on
 * error, and loading and empty states. When selectedTag is non-null, the same screen shows that
 * tag's post feed instead, and the back arrow calls selectTag(null). The feed has one
 * LazyListState that drives both paging (loading more near the end) and the scroll-to-top button.
 * BackResultEffect is given the NavController, DELETED_POST_ID and removePost, which ties
 * navigation results to removing posts.
 */
package com.cyrerel.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.cyrerel.app.data.model.TrendingTag
import com.cyrerel.app.ui.components.BackResultEffect
import com.cyrerel.app.ui.components.formatCount
import com.cyrerel.app.ui.components.postItems
import com.cyrerel.app.ui.components.ScrollToTopButton
import com.cyrerel.app.ui.post.DELETED_POST_ID
import com.cyrerel.app.ui.theme.ErrorRed
import com.cyrerel.app.ui.theme.HotOrange
import com.cyrerel.app.ui.theme.HotRed
import com.cyrerel.app.ui.theme.Orange500
import com.cyrerel.app.ui.theme.Purple500
import com.cyrerel.app.ui.theme.TextSecondary
import com.cyrerel.app.ui.theme.TextTertiary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HotSearchScreen(
    navController: NavController,
    viewModel: HotViewModel = hiltViewModel()
) {
    // Each new uiState emission causes a recomposition, so every branch below reads a consistent
    // snapshot.
    val uiState by viewModel.uiState.collectAsState()
    BackResultEffect(navController, DELETED_POST_ID, viewModel::removePost)
    val selectedTag = uiState.selectedTag

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // frame.
    val showScrollToTop by remember { derivedStateOf { listState.firstVisibleItemIndex > 0 } }

    // 触发加载更多
    val shouldLoadMore by remember {
        // True once the last visible index is within three of the total item count, which includes
        // any footer that postItems adds. For example, with 20 items and index 17 visible, 17 >=
        // 17 is true. An empty or not yet laid-out list has no last item, so the result is false.
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            last != null && last.index >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // The effect is keyed on the boolean, so it reruns only when the flag changes. A load that
    // adds no items leaves the flag true, and it will not fire again until the user scrolls away
    // and back. The selectedTag check stops paging while the tag list is showing.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && selectedTag != null) viewModel.loadMorePosts()
    }

    // The title shows the selected tag's displayName, or its raw tag when displayName is empty,
    // prefixed with "#". With no tag selected it shows a fixed title.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = if (selectedTag != null) {
                            "#${selectedTag.displayName.ifEmpty { selectedTag.tag }}"
                        } else {
                            "CyrerelCyrerel"
                        },
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                },
                navigationIcon = {
                    if (selectedTag != null) {
                        // The back arrow only appears in the feed view. It clears the selection
                        // instead of popping the navigation stack.
                        IconButton(onClick = { viewModel.selectTag(null) }) {
                            Icon(
                                Icons.Default.ArrowBack,
                                contentDescription = "back",
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (selectedTag != null) {
                // The full-screen spinner appears only for the first page. Once posts exist, later
                // loads are shown by the list footer through isLoadingMore.
                if (uiState.isLoadingPosts && uiState.posts.isEmpty()) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Purple500
                    )
                } else if (uiState.posts.isEmpty() && !uiState.isLoadingPosts) {
                    // The empty message needs both no posts and no load in progress, so it never
                    // flashes during the first fetch.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("暂无相关帖子", color = TextTertiary, fontSize = 15.sp)
                    }
                } else {
                    // The Box lets the scroll-to-top button sit on top of the list at the
                    // bottom-end corner.
                    Box(modifier = Modifier.fillMaxSize()) {
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Rows, the loading footer and like handling are delegated to
                            // postItems through the helper below.
                            lazyPostItems(uiState, navController, viewModel)
                        }
                        // The button is shown whenever the first visible item is past index 0.
                        ScrollToTopButton(
                            visible = showScrollToTop,
                            onClick = { scrollToTop(coroutineScope, listState) },
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 16.dp, bottom = 16.dp)
                        )
                    }
                }
            } else {
                // The spinner appears only when no tags are cached. A reload with tags already
                // present keeps the list on screen.
                if (uiState.isLoadingTags && uiState.trendingTags.isEmpty()) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Purple500
                    )
                } else if (uiState.error != null && uiState.trendingTags.isEmpty()) {
                    // The error view replaces the screen only when there are no tags to show. With
                    // cached tags present, the error is not rendered here.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(uiState.error ?: "加载失败", color = ErrorRed, fontSize = 16.sp)
                        Spacer(Modifier.height(12.dp))
                        // Retry calls loadTrending directly, not refresh, so the pull-to-refresh
                        // indicator state is not involved.
                        TextButton(onClick = { viewModel.loadTrending() }) { hotSearchRetryLabel() }
                    }
                } else if (uiState.trendingTags.isEmpty() && !uiState.isLoadingTags) {
                    // This branch is reached only without an error, with no tags, and with no load
                    // running.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("暂无热搜数据", color = TextTertiary, fontSize = 15.sp)
                    }
                } else {
                    // The refresh indicator follows isRefreshing, which is separate from
                    // isLoadingTags, so pulling does not trigger the full-screen spinner above.
                    PullToRefreshBox(
                        isRefreshing = uiState.isRefreshing,
                        onRefresh = { viewModel.refresh() },
                        modifier = Modifier.fillMaxSize()
                    ) {
                        hotSearchTagList(uiState, viewModel)
                    }
                }
            }
        }
    }
}

/**
 * Draws one ranked row. The rank is 1-based, and ranks 1 to 3 get a distinct colour, a larger bold
 * number, a semibold name and a flame icon.
 */
@Composable
private fun TrendingRankItem(
    rank: Int,
    tag: TrendingTag,
    onClick: () -> Unit
) {
    // Any rank above 3, and any value at or below 0, falls to the tertiary colour.
    val rankColor = when (rank) {
        1 -> HotRed
        2 -> Orange500
        3 -> HotOrange
        else -> TextTertiary
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 排名数字
        Box(
            modifier = Modifier.size(28.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$rank",
                color = rankColor,
                fontSize = if (rank <= 3) 20.sp else 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The name column takes weight 1f, so it gets the remaining width and ellipsizes, while
        // the rank, icon and score keep their size.
        Spacer(Modifier.width(12.dp))
        // 话题名称 + 讨论数
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = tag.displayName.ifEmpty { tag.tag },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = if (rank <= 3) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The discussion count is hidden when it is zero or negative.
            if (tag.tweetCount > 0) {
                Text(
                    text = "${formatCount(tag.tweetCount)}条讨论",
                    color = TextSecondary,
                    fontSize = 12.sp
                )
            }
        }
        // 前3名显示火焰图标
        if (rank <= 3) {
            Icon(
                imageVector = Icons.Default.LocalFireDepartment,
                contentDescription = null,
                tint = rankColor,
                modifier = Modifier.size(20.dp)
            )
        }
        // 热度值
        val score = tag.trendScore.toDoubleOrNull() ?: 0.0
        // trendScore is a string. A non-numeric value parses to 0.0 and is hidden the same way a
        // zero score is.
        if (score > 0) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = formatTrendScore(score),
                color = TextTertiary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Truncates toward zero rather than rounding. For example, 25300 gives "2w", 1999 gives "1k", and
 * 999.9 gives "999". Negative scores never get here because the caller only passes scores above 0.
 */
private fun formatTrendScore(score: Double): String = when {
    score >= 10000 -> "${(score / 10000).toInt()}w"
    score >= 1000 -> "${(score / 1000).toInt()}k"
    else -> "${score.toInt()}"
}

/**
 * Passes the current posts, the isLoadingMore flag and likePost to postItems, so likes from the
 * list go to the view model.
 */
private fun LazyListScope.lazyPostItems(
    uiState: CategoriesUiState,
    navController: NavController,
    viewModel: HotViewModel
) = postItems(uiState.posts, navController, uiState.isLoadingMore, viewModel::likePost)

/**
 * The animation runs in the screen's composition scope, so it is cancelled if the screen leaves
 * composition.
 */
private fun scrollToTop(coroutineScope: CoroutineScope, listState: LazyListState) {
    coroutineScope.launch { listState.animateScrollToItem(0) }
}

@Composable
private fun hotSearchRetryLabel() {
    // Used as the content of the TextButton in the error view.
    Text("重试", color = Purple500)
}

@Composable
private fun hotSearchTagList(uiState: CategoriesUiState, viewModel: HotViewModel) {
    // Fills the pull-to-refresh box so the pull gesture works over the whole area.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rank comes from list order: index 0 becomes rank 1. Tapping a row passes the whole tag
        // to selectTag.
        itemsIndexed(uiState.trendingTags) { index, tag ->
            TrendingRankItem(rank = index + 1, tag = tag, onClick = { viewModel.selectTag(tag) })
        }
    }
}
