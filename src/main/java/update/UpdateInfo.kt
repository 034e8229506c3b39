package update

import android.os.Parcel
import android.os.Parcelable

/**
 * 版本更新信息，passed to UpdateActivity in its intent and handed back with the download id.
 *
 * @param content  更新内容
 * @param packageUrl 安装包下载地址
 * @param strategy 1 = 强制更新, otherwise optional
 * @param title    下载通知的标题
 * @param downId   the DownloadManager id once the package is enqueued, 0 before
 */
class UpdateInfo(
    val content: String,
    val packageUrl: String,
    val strategy: Int,
    val title: String = DEFAULT_TITLE,
    var downId: Long = 0L
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: DEFAULT_TITLE,
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeString(packageUrl)
        dest.writeInt(strategy)
        dest.writeString(title)
        dest.writeLong(downId)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val DEFAULT_TITLE = "版本更新"

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = object : Parcelable.Creator<UpdateInfo> {
            override fun createFromParcel(parcel: Parcel): UpdateInfo = UpdateInfo(parcel)
            override fun newArray(size: Int): Array<UpdateInfo?> = arrayOfNulls(size)
        }
    }
}
