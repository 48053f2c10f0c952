/*
 * Binds a caller-owned list of Mail objects to item_message rows in a RecyclerView. The adapter
 * keeps the list reference it was given, so the row count and contents follow that list, and the
 * owner must notify the adapter after changing it. Each bind fills the service label, sender,
 * subject, time, an optional OTP and a one-letter avatar, and wires a tap to the OnClick callback
 * with that row's Mail.
 */
package online.zentevan.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MailAdapter extends RecyclerView.Adapter<MailAdapter.VH> {
    public interface OnClick { void click(Mail m); }

    private final List<Mail> data;
    private final OnClick cb;

    public MailAdapter(List<Mail> data, OnClick cb) {
        this.data = data;
        this.cb = cb;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup p, int vt) {
        return new VH(LayoutInflater.from(p.getContext()).inflate(R.layout.item_message, p, false));
    }

    @Override
    public void onBindViewHolder(VH h, int pos) {
        Mail m = data.get(pos);
        // A null or empty service shows "MAIL"; otherwise the label is upper-cased, so "bank"
        // shows as "BANK".
        String svc = (m.service != null && !m.service.isEmpty()) ? m.service.toUpperCase() : "MAIL";
        h.service.setText(svc);
        h.sender.setText(m.sender);
        h.subject.setText(m.subject);
        h.time.setText(m.receivedAt);
        boolean hasOtp = m.otp != null && !m.otp.isEmpty();
        // Visibility is set on every bind because holders are recycled; skipping it would leave a
        // previous row's OTP showing.
        h.otp.setVisibility(hasOtp ? View.VISIBLE : View.GONE);
        h.otp.setText(m.otp);
        // findViewById returns null when the layout has no mAvatar view, so the avatar is
        // optional.
        if (h.avatar != null) {
            String s = (m.sender == null || m.sender.isEmpty()) ? "?" : m.sender.trim();
            // Example: sender "  bob" trims to "bob" and shows "B"; a sender of only spaces trims
            // to empty and shows "?".
            h.avatar.setText(s.isEmpty() ? "?" : s.substring(0, 1).toUpperCase());
        }
        // The listener is reattached on each bind so a recycled view reports the Mail it currently
        // shows.
        h.itemView.setOnClickListener(v -> cb.click(m));
    }

    @Override
    public int getItemCount() { return data.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView service, sender, subject, time, otp, avatar;
        VH(View v) {
            super(v);
            service = v.findViewById(R.id.mService);
            sender = v.findViewById(R.id.mSender);
            subject = v.findViewById(R.id.mSubject);
            time = v.findViewById(R.id.mTime);
            otp = v.findViewById(R.id.mOtp);
            avatar = v.findViewById(R.id.mAvatar);
        }
    }
}
