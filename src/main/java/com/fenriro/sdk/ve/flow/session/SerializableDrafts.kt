/*
 * Converts a draft session, a current index plus a list of drafts, to and from org.json objects.
 * toJson writes each draft as a flat object and stores its parent only as the parent's creation
 * timestamp. fromJson first reads every draft, keyed by creation timestamp, and then links parents
 * in a second pass. Fields missing from older data fall back to defaults with a logged warning,
 * and any parse failure yields an empty session with index -1.
 */
package com.fenriro.sdk.ve.flow.session

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getLongOrNull
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

internal class SerializableDrafts(val currentIndex: Int, val available: List<Draft>) {

    companion object {

        private const val ARRAY_AVAILABLE_DRAFTS = "available"
        private const val FIELD_DRAFT_CREATION_MS = "created_at"
        private const val FIELD_DRAFT_DURATION_MS = "duration"
        private const val FIELD_DRAFT_DIR = "dir"
        private const val FIELD_DRAFT_PARENT_CREATION_MS = "parent"
        private const val FIELD_CURRENT_INDEX = "current"
        private const val FIELD_DRAFT_PREVIEW_URI = "preview"
        private const val FIELD_DRAFT_PREVIEW_ROTATION = "preview_rotation"
        private const val FIELD_DRAFT_SAME_DAY_INDEX = "sameDayIndex"
        private const val DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE = 0
        private const val DRAFT_DURATION_MS_DEFAULT_VALUE = 0L

        fun fromJson(json: JSONObject): SerializableDrafts {
            return runCatching {
                // Keyed by creation timestamp, so a later draft with the same timestamp replaces
                // an earlier one. As a LinkedHashMap it keeps first-insertion order, which becomes
                // the order of available.
                val tempMap = mutableMapOf<Long, Draft>()
                val availableJson = json.getJSONArray(ARRAY_AVAILABLE_DRAFTS)
                (0 until availableJson.length()).forEach { index ->
                    availableJson.getJSONObject(index)
                        .let(::getDraft).also { draft ->
                            tempMap[draft.creationTimestampMs] = draft
                        }
                }
                // Second pass links each draft to its parent once all drafts are known
                (0 until availableJson.length()).forEach { index ->
                    availableJson.getJSONObject(index).also { item ->
                        val itemCreationMs = item.getLong(FIELD_DRAFT_CREATION_MS)
                        // An absent parent field gives null, and a timestamp with no matching
                        // draft also looks up to null, so either way the draft is left without a
                        // parent.
                        val parentCreationMs = item.getLongOrNull(FIELD_DRAFT_PARENT_CREATION_MS)
                        val oldDraft = tempMap.getValue(itemCreationMs)
                        // copy keeps every field read in the first pass and replaces only parent.
                        tempMap[itemCreationMs] = oldDraft.copy(parent = tempMap[parentCreationMs])
                    }
                }
                SerializableDrafts(
                    currentIndex = json.getInt(FIELD_CURRENT_INDEX),
                    available = tempMap.values.toList()
                )
            }.getOrElse {
                // Any exception above discards the whole session, not just the one bad draft.
                // Examples are a missing required field or an unknown rotation name passed to
                // Rotation.valueOf.
                SerializableDrafts(currentIndex = -1, available = emptyList())
            }
        }

        /**
         * Writes drafts in list order, which is the order fromJson restores them in.
         */
        fun toJson(drafts: SerializableDrafts): JSONObject {
            val draftsJson = JSONArray()
            drafts.available.forEach { draft ->
                draftsJson.put(createDraftObject(draft))
            }
            return JSONObject(
                mapOf(
                    FIELD_CURRENT_INDEX to drafts.currentIndex,
                    ARRAY_AVAILABLE_DRAFTS to draftsJson
                )
            )
        }

        /**
         * Keys mirror the ones getDraft reads. The parent is the exception: it is saved only as
         * its timestamp and resolved later by fromJson.
         */
        private fun createDraftObject(draft: Draft): JSONObject {
            return JSONObject(
                mapOf(
                    FIELD_DRAFT_SAME_DAY_INDEX to draft.sameDayIndex,
                    FIELD_DRAFT_PREVIEW_URI to draft.preview.uri.toString(),
                    FIELD_DRAFT_PREVIEW_ROTATION to draft.preview.rotation.name,
                    FIELD_DRAFT_CREATION_MS to draft.creationTimestampMs,
                    FIELD_DRAFT_DIR to draft.dir.absolutePath,
                    FIELD_DRAFT_DURATION_MS to draft.durationMs,
                    FIELD_DRAFT_PARENT_CREATION_MS to draft.parent?.creationTimestampMs
                )
            )
        }

        /**
         * Builds a draft with no parent. Preview uri, creation timestamp and dir are required and
         * throw if absent, while rotation silently defaults to ROTATION_0.
         */
        private fun getDraft(json: JSONObject): Draft {
            // Saved data may lack sameDayIndex, so 0 is used and a warning is logged.
            val draftSameDayIndex = if (json.has(FIELD_DRAFT_SAME_DAY_INDEX)) {
                json.getInt(FIELD_DRAFT_SAME_DAY_INDEX)
            } else {
                SdkLogger.warning("DraftManager", "Missing property = $FIELD_DRAFT_SAME_DAY_INDEX. Set default = $DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE")
                DRAFT_SAME_DAY_INDEX_DEFAULT_VALUE
            }

            return Draft(
                sameDayIndex = draftSameDayIndex,
                preview = Draft.Preview(
                    uri = Uri.parse(json.getString(FIELD_DRAFT_PREVIEW_URI)),
                    rotation = Rotation.valueOf(json.optString(FIELD_DRAFT_PREVIEW_ROTATION, Rotation.ROTATION_0.name))
                ),
                creationTimestampMs = json.getLong(FIELD_DRAFT_CREATION_MS),
                dir = File(json.getString(FIELD_DRAFT_DIR)),
                durationMs = if (json.has(FIELD_DRAFT_DURATION_MS)) {
                    json.getLong(FIELD_DRAFT_DURATION_MS)
                } else {
                    SdkLogger.warning("DraftManager", "Missing property = $FIELD_DRAFT_DURATION_MS. Set default = $DRAFT_DURATION_MS_DEFAULT_VALUE")
                    DRAFT_DURATION_MS_DEFAULT_VALUE
                },
                parent = null
            )
        }
    }
}
