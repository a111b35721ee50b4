/*
 * Lists a directory's media files off the calling thread, sorts them and numbers date groups.
 * Results are posted through a Handler to the overridable onScanResult and onFilesReady. Work runs
 * as Task objects on a TaskWorker that is started lazily, and each task's accept method defines
 * which queued tasks count as duplicates. A new scan cancels queued work, but date grouping does
 * not. The static sortMode picks the comparators for every instance, and currentTask ties
 * delivered scan results to the latest request.
 */
package com.privaria.gallery;

import android.os.Handler;
import android.util.Log;

import com.privaria.util.FileTypes;
import com.privaria.util.Task;
import com.privaria.util.TaskFilter;
import com.privaria.util.TaskWorker;
import com.privaria.utils.PasswordUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileScanner {
	private static final int MODE_FILE_NAME = 0x01;
	private static final int MODE_MODIFY_TIME_ASC = 0x02;
	private static final int MODE_MODIFY_TIME_DESC = 0x03;
	private static final int MODE_FILE_SIZE_ASC = 0x04;
	private static final int MODE_FILE_SIZE_DESC = 0x05;
	private static final int MODE_FILE_NUMBER = 0x06;

	/**
	 * Static, so every FileScanner sorts the same way; the default is newest first.
	 */
	private static int sortMode = MODE_MODIFY_TIME_DESC;
	private ScanTask currentTask;
	private Handler handler;
	private TaskWorker taskExecutor;


	public FileScanner() {
		// new Handler() binds to the calling thread's Looper, so the scanner must be built on a
		// thread that has one, and every callback runs there.
		handler = new Handler();
	}
	
	// Only directory in one list, Two sort
	private static Comparator<FileInfo> getBasicComparator(int sortMode) {
		// Only the name and the two time modes have their own case here; the size and number modes
		// fall back to name order. This comparator sorts directory entries.
		switch (sortMode) {
		case MODE_FILE_NAME:
			return nameComparator;
		case MODE_MODIFY_TIME_DESC:
			return timeDescComparator;
		case MODE_MODIFY_TIME_ASC:
			return timeAscComparator;
		default:
			return nameComparator;
		}
	}

	private static Comparator<FileInfo> getComparator(int sortMode) {
		// Covers all six modes, and any unknown value sorts by name.
		Comparator<FileInfo> cmp = null;

		switch (sortMode) {
		case MODE_FILE_NAME:
			cmp = nameComparator;
			break;
		case MODE_MODIFY_TIME_DESC:
			cmp = timeDescComparator;
			break;
		case MODE_MODIFY_TIME_ASC:
			cmp = timeAscComparator;
			break;
		case MODE_FILE_SIZE_ASC:
			cmp = sizeAscComparator;
			break;
		case MODE_FILE_SIZE_DESC:
			cmp = sizeDescComparator;
			break;
		case MODE_FILE_NUMBER:
			cmp = numberComparator;
			break;
		default:
			cmp = nameComparator;
		}
		return cmp;
	}

	static Comparator<FileInfo> nameComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			return x.name.compareToIgnoreCase(y.name);
		}

	};
	
	static Comparator<FileInfo> numberComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			// Keeps only the digits before the first dot and compares them as text in reverse.
			// Because the comparison is textual, "9" sorts ahead of "10".
			String sx = x.name.substring(0, x.name.indexOf('.')).replaceAll("[^0-9]", "");
			String sy = y.name.substring(0, y.name.indexOf('.')).replaceAll("[^0-9]", "");
			
			return sy.compareTo(sx);
		}

	};

	static Comparator<FileInfo> sizeAscComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			long xs = x.fileLength;
			long ys = y.fileLength;
			return xs == ys ? 0 : (xs > ys ? 1 : -1);
		}
	};
	
	static Comparator<FileInfo> sizeDescComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			long xs = x.fileLength;
			long ys = y.fileLength;
			return xs == ys ? 0 : (xs < ys ? 1 : -1);
		}
	};

	static Comparator<FileInfo> timeAscComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			long xs = x.modifyTime;
			long ys = y.modifyTime;
			return xs == ys ? 0 : (xs > ys ? 1 : -1);
		}
	};

	static Comparator<FileInfo> timeDescComparator = new Comparator<FileInfo>() {

		@Override
		public int compare(FileInfo x, FileInfo y) {
			long xs = x.modifyTime;
			long ys = y.modifyTime;
			return xs == ys ? 0 : (xs < ys ? 1 : -1);
		}
	};
	
	
	private static String formatFileSize(String file) {
		// From 1024 bytes up, the size is divided by the unit and truncated, not rounded, to one
		// decimal. For example, 2,085,000 bytes is about 1.988 MB and prints as "1.9MB". Smaller
		// files print as whole bytes, such as "512B", and a path that is not a regular file gives
		// "".
		File f = new File(file);
		if (f.isFile()) {
			long size = f.length();
            if (size >= 1024 * 1024 * 1024) {
                float sizenum = (float)size / (1024*1024*1024);
                String TmpStr = sizenum+"000";
                int newindex = TmpStr.indexOf(".");
                TmpStr = TmpStr.substring(0,newindex+2);
                return TmpStr+"GB";
        	
            } else if (size >= 1024 * 1024) {
                float sizenum = (float)size / (1024*1024);
                String TmpStr = sizenum+"000";
                int newindex = TmpStr.indexOf(".");
                TmpStr = TmpStr.substring(0,newindex+2);
                return TmpStr+"MB";

            } else if (size >= 1024) {
                float sizenum = (float)size / 1024;
                String TmpStr = sizenum+"000";
                int newindex = TmpStr.indexOf(".");
                TmpStr = TmpStr.substring(0,newindex+2);
                return TmpStr+"KB";
        	
            } else if (size < 1024) {
                String TmpStr = String.valueOf(size);
                return(TmpStr+"B");
            }
		}
		return "";
	}

	public void scanDirectory(String path, boolean parentDir) {
		// 0xffff is the match-all filter, which matchesFilter accepts without checking file types.
		scanDirectory(path, 0xffff, parentDir);
	}

	public void scanDirectory(String path, int fileTypes , boolean parentDir) {
		if(path == null)
			return;
		if (taskExecutor == null) {
			taskExecutor = new TaskWorker();
			taskExecutor.start();
		}
		ScanTask newTask = new ScanTask(path , handler, fileTypes , parentDir);
		// A scan with the same path and filter mode, as ScanTask.accept defines it, leaves
		// everything unchanged. Otherwise queued work is cancelled, and the new scan is enqueued
		// and recorded as currentTask.
		if (!taskExecutor.hasMatch(newTask)) {
			taskExecutor.cancelAll();
			taskExecutor.enqueue(newTask);
			currentTask = newTask;
		}
	}		
	
	private class ScanTask implements Task, TaskFilter {
		public String path;
		public Handler handler;
		public int filterMode;
		private boolean canceled = false;
		// 是否要解析出上个目录。
		private boolean mDirectory = false;
		

		public ScanTask(String path, Handler handler, int mFilterMode , boolean mDirectory) {
			this.path = path;
			this.handler = handler;
			this.filterMode = mFilterMode;
			this.mDirectory = mDirectory;
		}

		@Override
		public void cancel() {
			canceled = true;
		}

		@Override
		public void execute	(){
			// Cancellation is checked before posting and again inside the posted Runnable, and
			// results are dropped unless this task is still currentTask, so a scan replaced in the
			// meantime reports nothing. A null listing is reported as an empty list with what = 1.
			final ArrayList<FileInfo> results = listFiles();
			if(!canceled) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(currentTask == ScanTask.this) {
							if(!canceled) {
								if (results == null) {
									onScanResult(1,
											path, new ArrayList<FileInfo>());
								} else {
									onScanResult(1, path, results);
								}
							}
							currentTask = null;
						}
					}
				});
			}
		
		}
		
		@Override
		public boolean accept(Task task) {
			if(task instanceof ScanTask) {
				ScanTask subTask = (ScanTask)task;
				if(path.equals(subTask.path) && filterMode == subTask.filterMode) {
					return true;
				}
			}
			return false;
		}		

		public ArrayList<FileInfo> listFiles() {
			File mDirFile = new File(path);
			// A missing path, a path that is not a directory, or a listing that cannot be read
			// returns null.
			if (!mDirFile.isDirectory() || !mDirFile.exists())
				return null;
			File subFile[] = mDirFile.listFiles();
			if(subFile == null) {
				return null;
			}
			ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();
			// Directory entries are gathered only when isGroupingEnabled is true. It returns false
			// here, so the list holds the optional ".." entry followed by files.
			if(isGroupingEnabled()) {
				for (int i = 0; i < subFile.length; i++) {
					if(subFile[i].isDirectory()) {
						String name = subFile[i].getName();
						if (name.length() > 0 && !name.startsWith(".")
								&& subFile[i].canRead()) {
							FileInfo fm = new FileInfo(name, true);
							fm.modifyTime = subFile[i].lastModified();
							fm.directory = true;
							fm.fileLength = 0;
							fm.subCount = subFile[i].listFiles().length;
							mFileList.add(fm);
						}
					}
					if(canceled) {
						Log.d("VEyes_FileScanner","scan abort1: " + i + "/" + subFile.length);
						return null;
					}
				}
				Collections.sort(mFileList, getBasicComparator(sortMode));
			}
			if(mDirectory){
				// The ".." entry always goes first and takes the current time as its modify time.
				FileInfo fm = new FileInfo(".." , true);
				fm.modifyTime = System.currentTimeMillis();
				fm.directory = true;
				fm.fileLength = 0;
				mFileList.add(0, fm);
			}
			
			String filePrefix = path + "/";
			for(int i = 0; i < mFileList.size(); i++) {
				mFileList.get(i).path = filePrefix;
				mFileList.get(i).sizeText = "";
			}
			
			List<FileInfo> mTimeSortList = new LinkedList<FileInfo>();
			// Hidden names and names that fail the filter are skipped. A time parsed from the name
			// wins over lastModified, which is used only when parsing gives 0. Only types 1 and 2
			// are kept, even under the match-all filter. Cancellation is checked after each entry
			// and discards the partial list.
			for (int i = 0; i < subFile.length; i++) {
				File file = subFile[i];
				if (!subFile[i].isDirectory()) {
					String name = file.getName();
					if (name.length() > 0 && !name.startsWith(".") && matchesFilter(name)) {
						FileInfo fm = new FileInfo(name, false);
						fm.sizeText = formatFileSize(file.getPath());
						fm.fileLength = file.length();

						fm.modifyTime = parseTimeFromName(name);
						if (fm.modifyTime == 0) {
							fm.modifyTime = file.lastModified();
						}

						int type = FileTypes.getFileType(name);
						fm.fileType = type;
						fm.directory = false;

						if(type == 1 || type == 2) {
							mTimeSortList.add(fm);
						}
					}
				}
				if(canceled) {
					Log.d("VEyes_FileScanner" , "scan abort2: " + i + "/" + subFile.length);
					return null;
				}
			}
			// Files are sorted among themselves and then appended after the leading entries.
			Collections.sort(mTimeSortList, getComparator(sortMode));
			for(int i = 0; i < mTimeSortList.size(); i++) {
			    mTimeSortList.get(i).path = filePrefix;
			}

			mFileList.addAll(mTimeSortList);
			
			return mFileList;
		}

		private boolean matchesFilter(String name) {
			if(filterMode == 0xffff) {
				return true;
			} else {
				int type = FileTypes.getFileType(name);
				// Accepts when every bit of the type is in the mask. Mask 0x3 accepts type 2 (2 &
				// 3 = 2) and rejects type 4 (4 & 3 = 0), and type 0 passes any mask.
				return (filterMode & type) == type ;
			}
		}
	
		private boolean isGroupingEnabled() {
			return false;
		}

	}

	public void sortAndGroupByDate(final List<FileInfo> files) {
		if(files == null)
			return;
		if (taskExecutor == null) {
			taskExecutor = new TaskWorker();
			taskExecutor.start();
		}
		GroupByDateTask newTask = new GroupByDateTask(files);
		// The task is skipped only when one for the very same list object is already queued;
		// pending work is not cancelled.
		if (!taskExecutor.hasMatch(newTask)) {
			taskExecutor.enqueue(newTask);
		}
	}

	private class GroupByDateTask implements Task, TaskFilter {
		public List<FileInfo> files;
		public boolean canceled = false;

		public GroupByDateTask(List<FileInfo> files) {
			this.files = files;
		}

		@Override
		public boolean accept(Task task) {
			if(task instanceof GroupByDateTask) {
				GroupByDateTask subTask = (GroupByDateTask)task;
				if(files == subTask.files) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void cancel() {
			canceled = true;
		}

		@Override
		public void execute() {
			// Sorts the caller's list in place, then numbers runs of equal days, where a day is
			// modifyTime divided down to whole days since the epoch. For days 19000, 19000, 18999,
			// 19000 the ids are 1, 1, 2, 3, so only a list sorted by time gets one id per day.
			Collections.sort(files, getComparator(sortMode));
			if(files != null && !files.isEmpty()) {
				int index = 1;
				int pday = 0;
				boolean first = true;
				for (FileInfo f : files) {
					int day = (int)(f.modifyTime / 1000 / 60 / 60 / 24);
					if (first) {
						pday = day;
						first = false;
					}
					if (pday == day) {
						f.setHeaderId(index);
					} else {
						pday = day;
						f.setHeaderId(++index);
					}
				}
			}

			// onFilesReady receives the same list object that was passed in, now sorted and
			// numbered.
			if(!canceled) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onFilesReady(files);
					}
				});
			}
		}
	}

	private class SortFilesTask implements Task, TaskFilter {
		FileScanner owner;
		public int sortMode;
		public ArrayList<FileInfo> files;
		public boolean canceled;
		private String path;

		@Override
		public void cancel() {
			this.canceled = true;
		}

		@Override
		public void execute() {
			if (files == null)
				return;

			// The directories are counted, then the first count entries are sorted with the basic
			// comparator and the rest with the full one. This relies on directory entries sitting
			// at the front of the list. The result is posted with what = 3.
			int count = 0;
			Iterator<FileInfo> i = files.iterator();
			Log.i("VEyes_FileScanner", "mFileList.size() : " +files.size());

			// count the entries that are directories
			while (i.hasNext()) {
				FileInfo fi = i.next();
				if (fi.directory)
					count++;
			}
			
			Collections.sort(files.subList(0, count), getBasicComparator(sortMode));
			Collections.sort(files.subList(count, files.size()), getComparator(sortMode));
			
			if(!canceled){
				this.owner.handler.post(new Runnable() {
					@Override
					public void run() {
						owner.onScanResult(3,
								path, files);
					}
				});
			}
		}		
		
		@Override
		public boolean accept(Task task) {
			if (task instanceof SortFilesTask) {
				SortFilesTask subTask = (SortFilesTask)task;
				if(this.sortMode == subTask.sortMode &&
					this.files == subTask.files) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static long parseTimeFromName(String name) {
		long timeMS = 0;
		if (name == null)
			return 0;

		String s = name;

		try {
			// A name with no dot makes substring throw, and the catch turns that into 0, as it
			// does any parse failure. After the non-digits are stripped, 16 digits parse as
			// yyyyMMddHHmmssSS, with SS read as a millisecond count, and 14 digits parse as
			// yyyyMMddHHmmss, both in the default time zone. Any other length gives 0.
			s = s.substring(0, s.indexOf('.'));
			s = PasswordUtils.normalizeName(s);
			s = s.replaceAll("[^0-9]", "");

			if (s.length() == 16) {
				Date dateinfo = new SimpleDateFormat("yyyyMMddHHmmssSS").parse(s);
				timeMS = dateinfo.getTime();
			} else if (s.length() == 14) {
				Date dateinfo = new SimpleDateFormat("yyyyMMddHHmmss").parse(s);
				timeMS = dateinfo.getTime();
			}

		} catch (Exception e) {
			Log.d("VEyes_FileScanner", "Name"+s+", Excepption:" + e.getMessage());
			timeMS = 0;
		}

		return timeMS;
	}
	
	// Meant to be overridden; the base class has no handling.
	public void onScanResult(int what, String path, ArrayList<FileInfo> files) {
		// Throwing null raises a NullPointerException, so a subclass must override this before any
		// scan result is posted.
		throw null;
	}

	// Meant to be overridden; the base class has no handling.
	public void onFilesReady(List<FileInfo> files) {
		// Reached when sortAndGroupByDate posts its result, and throws unless overridden.
		throw null;
	}
}
