/*
 * Holds disk-usage results: a storage-version flag and lists of VolumeInfo, VolumeUseInfo and
 * FolderElement. sortVolumeFolderListSize reorders one volume's folders by used size, largest
 * first. It sorts a separate array of the sizes with quickSort and swap, then writes the rebuilt
 * list back to that volume.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DiskUsageInfoAll {
    private boolean isStorageV2 = false;
    private ArrayList<VolumeInfo> volumeList = null;
    private ArrayList<VolumeUseInfo> volumeUseList = null;
    private ArrayList<FolderElement> folderElementList = null;
    public boolean isStorageV2() {
        return isStorageV2;
    }

    public void setStorageV2(boolean storageV2) {
        isStorageV2 = storageV2;
    }

    public ArrayList<VolumeInfo> getVolumeList() {
        return volumeList;
    }

    public void setVolumeList(ArrayList<VolumeInfo> volumeList) {
        this.volumeList = volumeList;
    }

    public ArrayList<VolumeUseInfo> getVolumeUseList() {
        return volumeUseList;
    }

    public void setVolumeUseList(ArrayList<VolumeUseInfo> volumeUseList) {
        this.volumeUseList = volumeUseList;
    }

    public ArrayList<FolderElement> getFolderElementList() {
        return folderElementList;
    }

    public void setFolderElementList(ArrayList<FolderElement> folderElementList) {
        this.folderElementList = folderElementList;
    }
    /**
     * position indexes getVolumeUseList(), which must be non-null and hold that index. The array
     * has one slot more than there are folders; that slot stays 0.0 and adds an extra pass that
     * matches size "0". Null or empty sizes count as 0.
     */
    public void sortVolumeFolderListSize(int position){
        int length = this.getVolumeUseList().get(position).getFolderElementList().size() + 1;
        double numbers[] = new double[length];

        for (int i = 0; i < this.getVolumeUseList().get(position).getFolderElementList().size(); i ++) {
            if (this.getVolumeUseList().get(position).getFolderElementList().get(i).getUsed_size() == null ||
                    this.getVolumeUseList().get(position).getFolderElementList().get(i).getUsed_size().length() <= 0) {
                numbers[i] = 0;
            } else {
                numbers[i] = Double.parseDouble(this.getVolumeUseList().get(position).getFolderElementList().get(i).getUsed_size());
            }
        }

        // hi is inclusive, so the whole array, extra slot included, is sorted ascending.
        quickSort(numbers, 0, (length -1));

        folderElementList = new ArrayList();
        boolean isSameSharedFolder = false;
        // Starting from the largest value, each pass adds the first folder whose used_size text
        // equals the rounded value and whose share name is not yet in the result. For example,
        // sizes "5", "9" and "5" for shares A, B and C sort to 0, 5, 5, 9. The passes pick B, then
        // A, then C (A is already taken), and 0 matches nothing, giving B, A, C.
        for (int i = (length-1); i >= 0; i --) {
            // Matching is by text, so a size like "12.5" or "012" never equals a rounded value
            // such as "13" or "12", and that folder is left out of the result.
            String tmp = String.valueOf(Math.round(numbers[i]));
            for (int k = 0; k < length-1; k ++) {
                String sUsedSize = this.getVolumeUseList().get(position).getFolderElementList().get(k).getUsed_size();
                if (sUsedSize == null || sUsedSize.length() <= 0) {
                    sUsedSize = "0";
                }
                if (tmp.equals(sUsedSize)) {
                    final String sSharedFolder = this.getVolumeUseList().get(position).getFolderElementList().get(k).getSharename();
                    if (folderElementList.size() <= 0) {
                        folderElementList.add(this.getVolumeUseList().get(position).getFolderElementList().get(k));
                        break;
                    } else {
                        for (int j = 0; j < folderElementList.size(); j ++) {
                            final String tempSharedFolder = folderElementList.get(j).getSharename();
                            if (sSharedFolder.equals(tempSharedFolder)) {
                                isSameSharedFolder = true;
                            }
                        }
                        if (! isSameSharedFolder) {
                            folderElementList.add(this.getVolumeUseList().get(position).getFolderElementList().get(k));
                            break;
                        } else {
                            isSameSharedFolder = false;
                        }
                    }
                }
            }
        }
        // The rebuilt list also replaces this object's folderElementList field; both refer to the
        // same list.
        this.getVolumeUseList().get(position).setFolderElementList(folderElementList);
        DebugLog.log("getFolderElementList size = " + this.getVolumeUseList().get(position).getFolderElementList().size());
    }
    /**
     * Sorts list[lo..hi] in place in ascending order, both ends inclusive. It partitions around
     * list[lo] and then recurses on each side.
     */
    public void quickSort(double[] list, int lo, int hi)
    {
        if (hi - lo >= 1) {
            double temp = list[lo];
            int left = lo;
            int right = hi;

            while (right > left) {
                while (list[left] <= temp && left <= hi && right > left)
                    left++;
                while (list[right] > temp && right >= lo && right >= left)
                    right--;
                if (right > left)
                    swap(list, left, right);
            }

            swap(list, lo, right);

            quickSort(list, lo, right - 1);
            quickSort(list, right + 1, hi);
        }
    }
    public void swap(double[] list, int ind1, int ind2)
    {
        double temp = list[ind1];
        list[ind1] = list[ind2];
        list[ind2] = temp;
    }

}
