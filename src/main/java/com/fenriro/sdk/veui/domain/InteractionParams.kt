/*
 * Defines the interaction variants shown on a video and how each is flattened into and rebuilt
 * from an Android Parcel. Each subclass fixes its InteractionOnVideoType through the base
 * constructor, and only Question and Quiz forward an appearance, while Interest and Poll leave
 * appearanceParams null. Each writeToParcel writes fields in a fixed order and the matching
 * CREATOR reads them back in exactly that order, so changing one side alone shifts every later
 * field. The base-class type and appearance are not written as such; they come back by calling the
 * subclass constructor.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import kotlinx.parcelize.parcelableCreator

/**
 * Base class for interaction parameters. All interaction keep their type and appearance.
 * Children data classes must keep real parameters needs for displaying interaction.
 */
sealed class InteractionParams (
    val type: InteractionOnVideoType,
    val appearanceParams: InteractionOnVideoAppearanceParams? = null,
) : Parcelable {

    /**
     * Interest passes no appearance to the base, so its appearanceParams is always null.
     */
    data class Interest(val interestData: InterestData) : InteractionParams(
        InteractionOnVideoType.INTEREST
    ) {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Interest adds nothing of its own to the parcel; the payload is just the InterestData
            // fields, which CREATOR hands back to InterestData.CREATOR.
            interestData.writeToParcel(out, flags)
        }

        companion object CREATOR : Parcelable.Creator<Interest> {
            override fun createFromParcel(parcel: Parcel) =
                Interest(
                    InterestData.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int) = arrayOfNulls<Interest>(size)
        }
    }

    data class Question(val question: String = "",
                        val appearance: InteractionOnVideoAppearanceParams? = null,
    ) : InteractionParams(
        InteractionOnVideoType.QUESTION, appearance
    ) {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(question)
            // A presence flag comes before the optional appearance: 0 means null and nothing
            // follows, and 1 means the appearance fields follow; createFromParcel reads this flag
            // before deciding whether to read them.
            if (appearance == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                appearance.writeToParcel(out, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<Question> {
            /**
             * The question must be read first and the flag right after it to stay aligned with
             * writeToParcel, and readString()!! throws if a null string sits at that position.
             */
            override fun createFromParcel(parcel: Parcel) =
                Question(
                    question = parcel.readString()!!,
                    appearance = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcelableCreator<InteractionOnVideoAppearanceParams>().createFromParcel(parcel)
                    }
                )

            override fun newArray(size: Int) = arrayOfNulls<Question>(size)
        }
    }

    data class Quiz(val question: String = "", val answers: List<QuizData> = listOf(),
                    val appearance: InteractionOnVideoAppearanceParams? = null,
    ) : InteractionParams(
        InteractionOnVideoType.QUIZ, appearance
    ) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(question)
            // The count goes before the items so the reader knows how many QuizData to rebuild;
            // for two answers the layout is question, 2, first answer, second answer, then the
            // appearance flag.
            out.writeInt(answers.size)
            answers.forEach {
                it.writeToParcel(out, flags)
            }
            if (appearance == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                appearance.writeToParcel(out, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<Quiz> {
            override fun createFromParcel(parcel: Parcel) =
                Quiz(
                    question = parcel.readString()!!,
                    answers = parcel.readInt().let { size ->
                        ArrayList<QuizData>(size).apply {
                            // Exactly size entries are read, so a size of 0 gives an empty list
                            // and the next int read is the appearance flag.
                            for (i in 0 until size) {
                                add(QuizData.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    appearance = if (parcel.readInt() == 0) {
                        null
                    } else {
                        parcelableCreator<InteractionOnVideoAppearanceParams>().createFromParcel(parcel)
                    }
                )

            override fun newArray(size: Int) = arrayOfNulls<Quiz>(size)
        }
    }

    data class Poll(val question: String = "",
                    val positiveAnswer: String = "",
                    val negativeAnswer: String = "",
    ) : InteractionParams(
        InteractionOnVideoType.POLL
    ) {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Three strings in fixed order with no appearance flag, because Poll never passes an
         * appearance to the base.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(question)
            out.writeString(positiveAnswer)
            out.writeString(negativeAnswer)
        }

        companion object CREATOR : Parcelable.Creator<Poll> {
            override fun createFromParcel(parcel: Parcel) =
                Poll(
                       question = parcel.readString()!!,
                       positiveAnswer = parcel.readString()!!,
                       negativeAnswer = parcel.readString()!!
                    )

            override fun newArray(size: Int) = arrayOfNulls<Poll>(size)
        }
    }
}
