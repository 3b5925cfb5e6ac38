package com.dralerio.droidplugin.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.io.FileDescriptor;

public class EmptyBinder implements IBinder {
   public EmptyBinder() {
   }

   public String getInterfaceDescriptor() {
      return null;
   }

   public boolean pingBinder() {
      return false;
   }

   public boolean isBinderAlive() {
      return false;
   }

   public IInterface queryLocalInterface(String descriptor) {
      return null;
   }

   public void dump(FileDescriptor fd, String[] args) {
   }

   public void dumpAsync(FileDescriptor fd, String[] args) {
   }

   public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                            android.os.ShellCallback callback, android.os.ResultReceiver resultReceiver) {
   }

   public boolean transact(int code, Parcel data, Parcel reply, int flags) {
      return false;
   }

   public void linkToDeath(DeathRecipient recipient, int flags) {
   }

   public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
      return false;
   }
}
