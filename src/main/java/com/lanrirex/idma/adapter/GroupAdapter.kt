package com.lanrirex.idma.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrirex.idma.R
import com.lanrirex.idma.model.GroupResponse

/**
 * 集团列表：each row shows the group's name and whether it is chosen (GroupResponse.isCheck);
 * a row click is passed to [mListener] with its position, which decides the choice.
 */
class GroupAdapter : RecyclerView.Adapter<GroupAdapter.ViewHolder>() {

    val data: MutableList<GroupResponse> = mutableListOf()

    /** 行点击回调，参数为位置 */
    var mListener: ((Int) -> Unit)? = null

    /**
     * Replaces the rows with [list] (none when null).
     */
    fun setNewInstance(list: List<GroupResponse>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): GroupResponse? = data.getOrNull(position)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                mListener?.invoke(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = data[position]
        holder.name.text = group.groupName
        holder.check.isChecked = group.isCheck
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_group_name)
        val check: CheckBox = itemView.findViewById(R.id.iv_check)

        init {
            // The check box only shows the row's state; taps on it go to the row.
            check.isClickable = false
            check.isFocusable = false
        }
    }
}
