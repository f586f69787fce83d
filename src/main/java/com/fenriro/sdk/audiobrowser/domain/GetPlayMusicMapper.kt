/*
 * Builds a browsing tree from a play-music API response, or turns the response's error into a
 * failure result. Under a placeholder root sit categories, under each category its groups, and
 * under each group its channels. Each item is wrapped in a tree node and attached to its parent
 * node with addChild. Its TrackCategory also keeps a direct reference to the item one level up.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.core.collection.GenericTree

internal class GetPlayMusicMapper(
    private val apiExceptionParser: ApiExceptionParser,
    private val context: Context,
) : Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>> {

    /**
     * Data is checked first, so a response carrying both data and an error still yields a tree.
     * The error is only read when data is null.
     */
    override fun map(params: GetPlayMusicResponse): Result<GenericTree<TrackCategory>> {
        return when {
            params.data != null -> {
                val treeRoot =
                    TrackCategory(0, "", TrackCategory.Type.CATEGORY, Uri.EMPTY, null)
                val rootNode = GenericTree.Node(treeRoot)
                params.data.categories.forEach { apiCategory ->
                    val category =
                        TrackCategory(
                            id = apiCategory.categoryId,
                            title = apiCategory.name,
                            type = TrackCategory.Type.CATEGORY,
                            imageUri = RandomIconProvider.generateIconUri(context),
                            parent = treeRoot,
                        )
                    val categoryNode = GenericTree.Node(category)
                    apiCategory.groups.forEach { apiGroup ->
                        val group =
                            TrackCategory(
                                id = apiGroup.groupId,
                                title = apiGroup.name,
                                type = TrackCategory.Type.GROUPS,
                                imageUri = RandomIconProvider.generateIconUri(context),
                                parent = category
                            )
                        val groupNode = GenericTree.Node(group)
                        apiGroup.channels.forEach { apiChannel ->
                            val channel =
                                TrackCategory(
                                    id = apiChannel.channelId,
                                    title = apiChannel.name,
                                    type = TrackCategory.Type.TRACKS,
                                    imageUri = Uri.EMPTY,
                                    parent = group
                                )
                            val channelNode = GenericTree.Node(channel)
                            groupNode.addChild(channelNode)
                        }

                        categoryNode.addChild(groupNode)
                    }

                    rootNode.addChild(categoryNode)
                }

                Result.Data(GenericTree(rootNode))
            }

            params.error != null -> {
                // The error code and text are wrapped in an ApiException and passed to the parser,
                // which decides which exception the failure carries.
                Result.Failure(
                    apiExceptionParser.parse(
                        ApiException(
                            params.error.code,
                            params.error.text
                        )
                    )
                )
            }

            else -> {
                // Reached only when the response has neither data nor error.
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }
}
