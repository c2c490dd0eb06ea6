package com.fenriro.sdk.audiobrowser.mubert

import unnamed.k44
import unnamed.lp8
import unnamed.o54
import unnamed.s75
import unnamed.sv8
import unnamed.y14

class GroupJsonAdapter(
    moshi: s75
) : y14<Group>() {
    /**
     * The order fixes the indices matched in fromJson: 0 is name, 1 is group_id, 2 is channels.
     */
    private val options: k44.a = k44.a.a("name", "group_id", "channels")
    private val stringAdapter: y14<String> = moshi.f(String::class.java, emptySet(), "name")
    /**
     * "groupId" is the Kotlin property name and "group_id" the JSON key; error messages report
     * both.
     */
    private val intAdapter: y14<Int> = moshi.f(Int::class.java, emptySet(), "groupId")
    private val listOfChannelAdapter: y14<List<Channel>> = moshi.f(lp8.j(List::class.java, Channel::class.java), emptySet(), "channels")

    override fun toString(): String {
        return StringBuilder(27).append("GeneratedJsonAdapter(").append("Group").append(')').toString()
    }

    override fun fromJson(reader: k44): Group {
        var name: String? = null
        var groupId: Int? = null
        var channels: List<Channel>? = null
        reader.d()
        while (reader.p()) {
            // A key not listed in options yields -1, so its value is skipped and extra fields
            // never fail parsing.
            when (reader.S(options)) {
                // An explicit JSON null for any field throws instead of leaving that field unset.
                0 -> name = stringAdapter.fromJson(reader) ?: throw sv8.v("name", "name", reader)
                1 -> groupId = intAdapter.fromJson(reader) ?: throw sv8.v("groupId", "group_id", reader)
                2 -> channels = listOfChannelAdapter.fromJson(reader) ?: throw sv8.v("channels", "channels", reader)
                -1 -> {
                    reader.r0()
                    reader.A0()
                }
            }
        }
        reader.g()
        // All three fields are required; a key absent from the object throws once the whole object
        // has been read.
        return Group(name = name ?: throw sv8.n("name", "name", reader), groupId = groupId
            ?: throw sv8.n("groupId", "group_id", reader), channels = channels
            ?: throw sv8.n("channels", "channels", reader))
    }

    override fun toJson(writer: o54, value_: Group?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the same order they are read, using the JSON names.
        writer.d()
        writer.z("name")
        stringAdapter.toJson(writer, value_.name)
        writer.z("group_id")
        intAdapter.toJson(writer, value_.groupId)
        writer.z("channels")
        listOfChannelAdapter.toJson(writer, value_.channels)
        writer.j()
    }
}
