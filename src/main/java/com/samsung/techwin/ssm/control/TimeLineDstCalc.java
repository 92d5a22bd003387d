package com.samsung.techwin.ssm.control;

import android.util.Log;

import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.EventType;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

/**
 * Splits and relabels timeline segments around the daylight saving start and end hours so that the
 * repeated or skipped hour can be told apart.
 */
public class TimeLineDstCalc {
	private static final long ONE_HOUR = 3600 * 1000;
	private static final long ONE_SECOND = 1000;
	
	private static final Comparator<TIMELINE> comparator =  new Comparator<TIMELINE>() {
		@Override
		public int compare(TIMELINE object1, TIMELINE object2) {
			return object1.getStartTime().compareTo(object2.getStartTime());
		}
	};
	
	/**
	 * 서머타임 조건을 체크하는 함수을 포함하고 있는 함수 
	 *  
	 * @param dataList - TIMELINE 배열 정보 
	 * @param startTime - 타임라인 시작 시간 
	 * @param endTime - 타임라인 종료 시간
	 * @param dstStartTime - 서머타임 시작 시간
	 * @param dstEndTime - 서머타임 종료 시간 
	 * 
	 * @return 서머타임을 반영한 최종 TIMELINE 정보  
	 */
	public static TIMELINE[] getDstTimeLine(TIMELINE[] dataList, GregorianCalendar startTime, GregorianCalendar endTime,
			GregorianCalendar dstStartTime, GregorianCalendar dstEndTime) {
		if(dstEndTime != null){
			// An end time of midnight is moved back to 23:59:59 of the previous day, so 00:00
			// becomes 23:59:59 and its DAY_OF_YEAR matches the day it closes.
			if(dstEndTime.get(GregorianCalendar.HOUR_OF_DAY) == 0){
				dstEndTime.add(GregorianCalendar.MINUTE, -1);
				dstEndTime.set(GregorianCalendar.SECOND, 59);
			}
		}
		// 서머타임 정보가 오지 않은 경우 그냥 리턴
		if (dstStartTime == null || dstEndTime == null) {
			// With no DST bounds the list is only sorted by start time and returned as it is.
			Arrays.sort(dataList, comparator);
			return dataList;
		}

		// 서머타임 시작시간, 종료시간이 정상인 경우
		if (dstStartTime.get(GregorianCalendar.DAY_OF_YEAR) == startTime.get(GregorianCalendar.DAY_OF_YEAR)) {
			return getDstStartTimeLine(dataList, dstStartTime, dstEndTime);
		} else if (dstEndTime.get(GregorianCalendar.DAY_OF_YEAR) == startTime.get(GregorianCalendar.DAY_OF_YEAR)) {
			return getDstEndTimeLine(dataList, dstStartTime, dstEndTime);
		}

		// 서머타임 시작시간, 종료시간이 둘다 비정상인 경우
		Arrays.sort(dataList, comparator);

		return dataList;
	}

	/**
	 * 서머타임 시작시간이 정상인 경우 처리하는 함수<br>
	 * 서머타임 시작시간을 기준으로 시작시간부터 정상일 경우, 타임라인을 나누는 처리 함수
	 * 
	 * @param dataList 타임라인 정보
	 * @param dstStartTime 서머타임 시작 시간
	 * @param dstEndTime 서머타임 종료 시간
	 * @return 최종 처리된 타임라인 정보
	 */
	private static TIMELINE[] getDstStartTimeLine(TIMELINE[] dataList, GregorianCalendar dstStartTime, GregorianCalendar dstEndTime) {
		TIMELINE[] result = null;

		try {			
			boolean isPossibleSplit;
			
			ArrayList<TIMELINE> dummyTimeLine = new ArrayList<TIMELINE>();
						
			for (TIMELINE data : dataList) {
				isPossibleSplit = false;

				isPossibleSplit = data.getStartTimeType() == TimeType.Normal && data.getEndTimeType() == TimeType.DST;

				if (isPossibleSplit) {  // 분할 하여 할당
					// The Normal part ends one second before the DST start, and the DST part
					// begins one hour after it, which skips the hour that does not exist on the
					// clock.
					TIMELINE timeline1 = getTimeLineData(data.getCameraUid(), data.getStartTime().getTimeInMillis(), dstStartTime.getTimeInMillis() - ONE_SECOND, TimeType.Normal, TimeType.Normal, data.getEventType());
					TIMELINE timeline2 = getTimeLineData(data.getCameraUid(), dstStartTime.getTimeInMillis() + ONE_HOUR, data.getEndTime().getTimeInMillis(), TimeType.DST, TimeType.DST, data.getEventType());
					dummyTimeLine.add(timeline1);
					dummyTimeLine.add(timeline2);
				} else { // 분할 필요 없음
					dummyTimeLine.add(data);
				}
			}

			result = getOrderList(dummyTimeLine);
		} catch (Exception e) {
			e.getStackTrace();
		}

		// This is null if any exception occurred while splitting.
		return result;
	}
	
	/**
	 * 서머타임 종료시간이 정상인 경우 처리하는 함수<br>
	 * 서머타임 종료시간을 기준으로 종료시간까지는 종료시간 전으로 변경, 그 이후는 정상 시간으로 처리<br>
	 * 서머타임 종료 1시간 전 이후의 DST 구간은 DST1<br>
	 * 서머타임 종료시간 이전의 Normal 구간은 DST2 <br>
	 * 
	 * @param dataList 타임라인 정보
	 * @param dstStartTime 서머타임 시작 시간
	 * @param dstEndTime 서머타임 종료 시간
	 * @return 최종 처리된 타임라인 정보
	 */
	private static TIMELINE[] getDstEndTimeLine(TIMELINE[] dataList, GregorianCalendar dstStartTime, GregorianCalendar dstEndTime) {
		
		ArrayList<TIMELINE> splitTimeLine = getSplitTimeLine(dataList, dstStartTime, dstEndTime);
		
		ArrayList<TIMELINE> dummyTimeLine = new ArrayList<TIMELINE>();
		
		GregorianCalendar dstBeforeEndTime = new GregorianCalendar();
		dstBeforeEndTime.setTime(dstEndTime.getTime());
		// dstBeforeEndTime is one hour before the DST end, so segments from then on fall in the
		// repeated hour and are labeled DST1.
		dstBeforeEndTime.add(GregorianCalendar.HOUR_OF_DAY, -1);

		for(TIMELINE data : splitTimeLine) {
			TimeType startType 			= data.getStartTimeType();
			TimeType endType 			= data.getEndTimeType();
			
			GregorianCalendar startData = data.getStartTime();
			GregorianCalendar endData 	= data.getEndTime();
			
			if(startType == TimeType.Normal && endType == TimeType.Normal) {
				// A Normal segment that crosses the DST end is cut at it: for an end at 02:00, the
				// first part runs to 01:59:59 as DST2 and the second starts at 02:00 as Normal.
				if(startData.compareTo(dstEndTime) < 0 && dstEndTime.compareTo(endData) < 0) {
					TIMELINE timeline1 = getTimeLineData(data.getCameraUid(), startData.getTimeInMillis(), dstEndTime.getTimeInMillis() - ONE_SECOND, TimeType.DST2, TimeType.DST2, data.getEventType());
					TIMELINE timeline2 = getTimeLineData(data.getCameraUid(), dstEndTime.getTimeInMillis(), endData.getTimeInMillis(), TimeType.Normal, TimeType.Normal, data.getEventType());
					dummyTimeLine.add(timeline1);
					dummyTimeLine.add(timeline2);
				} else if(endData.compareTo(dstEndTime) <= 0) {
					data.setStartTimeType(TimeType.DST2);
					data.setEndTimeType(TimeType.DST2);
					dummyTimeLine.add(data);
				} else {
					dummyTimeLine.add(data);
				}
			} else if(startType == TimeType.DST && endType == TimeType.DST) {
				// A DST segment that crosses the start of the last DST hour is cut there; the
				// first part ends one second earlier and the rest becomes DST1.
				if(startData.compareTo(dstBeforeEndTime) < 0 && dstBeforeEndTime.compareTo(endData) < 0) {
					TIMELINE timeline1 = getTimeLineData(data.getCameraUid(), startData.getTimeInMillis(), dstBeforeEndTime.getTimeInMillis() - ONE_SECOND, TimeType.DST, TimeType.DST, data.getEventType());
					TIMELINE timeline2 = getTimeLineData(data.getCameraUid(), dstBeforeEndTime.getTimeInMillis(), endData.getTimeInMillis(), TimeType.DST1, TimeType.DST1, data.getEventType());
					dummyTimeLine.add(timeline1);
					dummyTimeLine.add(timeline2);
				} else if(startData.compareTo(dstBeforeEndTime) >= 0) {
					data.setStartTimeType(TimeType.DST1);
					data.setEndTimeType(TimeType.DST1);
					dummyTimeLine.add(data);
				} else {
					dummyTimeLine.add(data);
				}
			}
		}
		// Segments with mixed start and end types that are not handled by getSplitTimeLine are
		// dropped here.
		TIMELINE[] result = new TIMELINE[dummyTimeLine.size()];
		Collections.sort(dummyTimeLine, comparator);

		for(int idx = 0; idx < dummyTimeLine.size(); idx ++){
			result[idx] = dummyTimeLine.get(idx);
		}
		
		return result;
	}
	
	/**
	 * 서머타임 종료시간에 따른 타임라인 정보를 처리하는 함수 <br>
	 * 서머타임 종료시간을 기준으로 알고리즘 처리 상의 구분을 위한 정보 지정 <br>
	 * 
	 * @param dataList 타임라인 정보
	 * @param dstStartTime 서머타임 시작 시간
	 * @param dstEndTime 서머타임 종료 시간
	 * @return 분할 처리된 타임라인 정보
	 */
	private static ArrayList<TIMELINE> getSplitTimeLine(TIMELINE[] dataList, GregorianCalendar dstStartTime, GregorianCalendar dstEndTime) {
		boolean isPossibleSplit;
		
		ArrayList<TIMELINE> result = null;

		try {
			GregorianCalendar tmpDstStartTime = new GregorianCalendar();
			// This is one hour before the DST end, and it is where the Normal clock time of the
			// repeated hour begins.
			tmpDstStartTime.setTimeInMillis(dstEndTime.getTimeInMillis() - ONE_HOUR);

			result = new ArrayList<TIMELINE>();
			for (TIMELINE data : dataList) {
				isPossibleSplit = false;
	
				isPossibleSplit = data.getStartTimeType() == TimeType.DST && data.getEndTimeType() == TimeType.Normal;
	
				if (isPossibleSplit) {
					// 분할 하여 할당
					if(data.getEndTime().equals(tmpDstStartTime)){
						TIMELINE timeline1 = getTimeLineData(data.getCameraUid(), data.getStartTime().getTimeInMillis(), dstEndTime.getTimeInMillis() - ONE_SECOND, TimeType.DST, TimeType.DST, data.getEventType());
						result.add(timeline1);
					}else {
						TIMELINE timeline1 = getTimeLineData(data.getCameraUid(), data.getStartTime().getTimeInMillis(), dstEndTime.getTimeInMillis() - ONE_SECOND, TimeType.DST, TimeType.DST, data.getEventType());
						// The Normal part restarts one hour before the DST end, so the two pieces
						// overlap on the clock but not in real time.
						TIMELINE timeline2 = getTimeLineData(data.getCameraUid(), tmpDstStartTime.getTimeInMillis(), data.getEndTime().getTimeInMillis(), TimeType.Normal, TimeType.Normal, data.getEventType());
						result.add(timeline1);
						result.add(timeline2);
					}
				} else {
					result.add(data);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			// Any failure returns null, and the caller then throws when it iterates.
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * 타임라인 시간 정보 설정 <br>
	 * 타임라인의 종료시간 정보가 다음 타임라인의 시작 시간과 같은경우 구분을 위해 종료 시간전 1초 처리
	 * 
	 * @param dataList 시작시간과 종료시간이 지정된 타임라인 정보 
	 * @return 완료된 결과 값 반환 
	 */
	private static TIMELINE[] getOrderList(ArrayList<TIMELINE> dataList) {
		int length = dataList.size();
		TIMELINE[] timeLine = new TIMELINE[length];

		Collections.sort(dataList, comparator);
		
		// 타임라인 종료시간을 재확인
		for(int idx = 0; idx < length; idx ++){
			TIMELINE data = dataList.get(idx);
			GregorianCalendar endTime = data.getEndTime();
			long endtimeMillis = endTime.getTimeInMillis();
			
			// This is an O(n²) scan. Any end time equal to another segment's start is pulled back
			// one second so that adjacent segments never share an instant.
			for(int compareIdx = 0; compareIdx < length; compareIdx ++){
				long targetStartTime = dataList.get(compareIdx).getStartTime().getTimeInMillis();	
				
				if(idx != compareIdx && endtimeMillis == targetStartTime) {
					long modifyEndTimeMillis = endtimeMillis - ONE_SECOND;
					// The calendar is changed in place, so the TIMELINE's own end time object is
					// modified.
					endTime.setTimeInMillis(modifyEndTimeMillis);
					data.setEndTime(endTime);
				}
			}
			timeLine[idx] = data;
		}
		
		return timeLine;
	}
		
	/**
	 * 시작시간, 종료시간, 시작시간 타입, 종료시간 타입, 이벤트 정보 등을 지정 <br>
	 * 
	 * @param cameraUid 타임라인 대상의 카메라 UID
	 * @param startTime 타임라인 지정된 시작 시간
	 * @param endTime 타임라인 지정된 종료 시간
	 * @param startTimeType 타임라인 지정된 시작 시간 타입 
	 * @param endTimeType 타임라인 지정된 종료 시간 타입
	 * @param eventType 타임라인 지정된 이벤트 타입
	 * 
	 * @return TIMELINE 형식으로 완료된 결과 값 반환
	 */
	private static TIMELINE getTimeLineData(int cameraUid, long startTime, long endTime, TimeType startTimeType, TimeType endTimeType, EventType eventType) {
		GregorianCalendar startGregorianCalendar 	= new GregorianCalendar();
		GregorianCalendar endGregorianCalendar 		= new GregorianCalendar();
		
		startGregorianCalendar.setTimeInMillis(startTime);
		endGregorianCalendar.setTimeInMillis(endTime);
		
		TIMELINE data = new TIMELINE();
		
		data.setCameraUid(cameraUid);
		data.setStartTime(startGregorianCalendar);
		data.setEndTime(endGregorianCalendar);
		data.setStartTimeType(startTimeType);
		data.setEndTimeType(endTimeType);
		data.setEventType(eventType);
		
		return data;
	}

	private static void log(TIMELINE data) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		GregorianCalendar startTime = data.getStartTime();
		GregorianCalendar endTime = data.getEndTime();
		TimeType startType = data.getStartTimeType();
		TimeType endType = data.getEndTimeType();
		
		String start = format.format(startTime.getTime());
		String end = format.format(endTime.getTime());
		
		Log.i("iPOLiS_SDK", start + ", " + startType + " ~ "+ end + ", " + endType);
	}
}
