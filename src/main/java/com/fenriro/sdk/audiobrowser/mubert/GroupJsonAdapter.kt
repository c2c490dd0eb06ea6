/*
 * Converts a Group to and from a JSON object with the keys name, group_id and channels, handing
 * each value to a Moshi adapter for its type. fromJson reads keys in any order into nullable
 * locals and builds the Group only after the object closes, so a key that is absent is reported
 * then. toJson always writes the three keys in a fixed order. The options table and the branches
 * of the when in fromJson must list the keys in the same order.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Group>() {
    /**
     * selectName returns a key's index in this table, so 0 is name, 1 is group_id and 2 is
     * channels; reordering it means reordering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "group_id", "channels")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "groupId")
    private val listOfChannelAdapter: JsonAdapter<List<Channel>> = moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(), "channels")

    override fun toString(): String {
        return StringBuilder(27).append("GeneratedJsonAdapter(").append("Group").append(')').toString()
    }

    override fun fromJson(reader: JsonReader): Group {
        var name: String? = null
        var groupId: Int? = null
        var channels: List<Channel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null fails here with unexpectedNull, while
                // a key that never appears fails later with missingProperty.
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> groupId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId", "group_id", reader)
                2 -> channels = listOfChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
                -1 -> {
                    // Any other key is dropped, both its name and its whole value, so extra server
                    // fields don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"name":"a","channels":[]} gets through the loop but fails here because
        // group_id was never set.
        return Group(name = name ?: throw Util.missingProperty("name", "name", reader), groupId = groupId
            ?: throw Util.missingProperty("groupId", "group_id", reader), channels = channels
            ?: throw Util.missingProperty("channels", "channels", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Group?) {
        // A null Group is rejected rather than written as JSON null; wrapping the adapter in
        // nullSafe() handles null before this method is reached.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("group_id")
        intAdapter.toJson(writer, value_.groupId)
        writer.name("channels")
        listOfChannelAdapter.toJson(writer, value_.channels)
        writer.endObject()
    }
}
