/*
 * Turns a play-music response into a result. When the response has data, the result is a
 * four-level tree; otherwise it is a failure. The root is a placeholder category with id 0 and an
 * empty name. Below it come categories, then their groups, then each group's channels as TRACKS
 * entries. Each entry gets its own icon uri. Groups and channels point their parent field at the
 * data one level up, while categories and the root have none.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.GetPlayMusicResponse
import com.fenriro.sdk.core.collection.GenericTree

/**
 * Builds the Mubert category tree: categories, their groups, and the groups' channels (tracks).
 */
internal class GetPlayMusicMapper(
    private val context: Context,
    private val apiExceptionParser: ApiExceptionParser
) : Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>> {

    /**
     * Data wins when a response carries both data and an error. A response with neither maps to
     * Unknown.
     */
    override fun map(params: GetPlayMusicResponse): Result<GenericTree<TrackCategory>> = when {
        params.data != null -> {
            // For example, 2 categories with 3 groups each and 4 channels per group give 1 + 2 + 6
            // + 24 = 33 nodes.
            val root = GenericTree.Node(
                TrackCategory(0, "", TrackCategory.Type.CATEGORY, RandomIconProvider.generateIconUri(context), null)
            )
            params.data.categories.forEach { category ->
                val categoryData = TrackCategory(
                    category.categoryId, category.name, TrackCategory.Type.CATEGORY,
                    RandomIconProvider.generateIconUri(context), null
                )
                val categoryNode = GenericTree.Node(categoryData)
                category.groups.forEach { group ->
                    val groupData = TrackCategory(
                        group.groupId, group.name, TrackCategory.Type.GROUPS,
                        RandomIconProvider.generateIconUri(context), categoryData
                    )
                    val groupNode = GenericTree.Node(groupData)
                    group.channels.forEach { channel ->
                        groupNode.addChild(
                            GenericTree.Node(
                                TrackCategory(
                                    channel.channelId, channel.name, TrackCategory.Type.TRACKS,
                                    RandomIconProvider.generateIconUri(context), groupData
                                )
                            )
                        )
                    }
                    categoryNode.addChild(groupNode)
                }
                root.addChild(categoryNode)
            }
            Result.Data(GenericTree(root))
        }
        // The service's code and text are wrapped into an ApiException, so the shared parser
        // chooses the failure shown to the user.
        params.error != null -> Result.Failure(apiExceptionParser.parse(ApiException(params.error.code, params.error.text)))
        else -> Result.Failure(TrackLoadingException.Unknown())
    }
}
