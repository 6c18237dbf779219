/*
 * Lists workers as "Last, First" rows, each with a delete button that passes the row's position to
 * the listener given at construction.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.Worker;

import java.util.List;

public class AspenGroveWorkerListAdapter extends ArrayAdapter<Worker> {

  public interface AspenGroveWorkerListCellListener {
    void onDeleteNameClicked(int position);
  }

  private final AspenGroveWorkerListCellListener mListener;

  public AspenGroveWorkerListAdapter(Context context, List<Worker> workers, AspenGroveWorkerListCellListener listener) {
    super(context, R.layout.aspen_grove_report_worker_list_cell, R.id.workerName, workers);
    mListener = listener;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {

    View cell = view;

    // Recycled cells are reused; only a missing cell is inflated.
    if (cell == null) {
      LayoutInflater li = LayoutInflater.from(getContext());
      cell = li.inflate(R.layout.aspen_grove_report_worker_list_cell, null);
    }

    Worker w = getItem(position);
    if(w != null) {

      TextView workerName = (TextView) cell.findViewById(R.id.workerName);
      // For example, first name Sam and last name Lee shows as "Lee, Sam".
      workerName.setText(w.getLastName() + ", " +w.getFirstName());
    }

    ImageButton deleteWorkerImageButton = (ImageButton) cell.findViewById(R.id.deleteWorker);
    // The click listener is replaced on every bind because a recycled cell may now show another
    // position; the position is captured at bind time.
    deleteWorkerImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mListener.onDeleteNameClicked(position);
      }
    });

    return cell;
  }
}
