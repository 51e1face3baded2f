/*
 * Builds a list of BandwidthInfo records, one per network interface element in a chart XML reply,
 * each labeled for display and stamped with the sampling interval. The start callback creates a
 * fresh record when an element name contains eth, bond, wlan or tbtbr. Child rx, tx, dname and
 * is_QA_port values fill that record, and the interface's closing tag names it and appends it to
 * ethList. A separate counter for each interface kind produces the one-based labels and decides
 * which bond, wlan and tbtbr tag is recognised next.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlChartFuncBandwidthParser implements QCL_BaseSaxXMLParser
{
	private String[] eth_index_list;
	private ArrayList<BandwidthInfo> ethList = null;
	private BandwidthInfo bandwidthInfo = null;
	private int bandwidthInterval = 5;
	private int ethNumber = 0;
	private int usbNumber = 0;
	private int bondNumber = 0;
	private int wlanNumber = 0;
	private int tbtbrNumber = 0;
	private boolean isQAPort = false;
	private boolean inEth = false;
	private int ethCount = 0;
	private int bridgeCount = 0;

	public ArrayList<BandwidthInfo> getEthList() {
		return ethList;
	}

	public void setEthList(ArrayList<BandwidthInfo> ethList) {
		this.ethList = ethList;
	}

	@Override
	public void parserStartElement(String uri, String localName,
			String qName, String attribute)
	{
		// This guard tests attribute while the end callback tests elementValue, so an element
		// reported without attributes neither starts a record nor creates ethList.
		if(attribute == null || localName == null)
			return;

		// contains also matches eth_count, so opening that element also starts a fresh record and
		// sets inEth.
		if(localName.contains("eth"))
		{
			inEth = true;
			bandwidthInfo = new BandwidthInfo();
		}
		else if(localName.contains("bond"))
		{
			bandwidthInfo = new BandwidthInfo();
		}
		else if(localName.contains("wlan"))
		{
			bandwidthInfo = new BandwidthInfo();
		}
		else if(localName.contains("tbtbr"))
		{
			bandwidthInfo = new BandwidthInfo();
		}

		// Created on the first start that passes the guard, so getEthList returns null if none
		// did.
		if(ethList == null)
		{
			ethList = new ArrayList<BandwidthInfo>();
		}
	}

	@Override
	public void parserEndElement(String uri, String localName,
			String qName, String elementValue)
	{
		if(elementValue == null || localName == null)
			return;
		// Records read the interval when they close, so bandwidth_interval must close before the
		// interfaces to reach them; an unparsable number is logged and the old value kept, 5 for
		// the interval and 0 for the counts.
		if(localName.equalsIgnoreCase("bandwidth_interval"))
		{
			try {
				bandwidthInterval = Integer.parseInt(elementValue);
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}

		else if(localName.equalsIgnoreCase("eth_count"))
		{
			try {
				ethCount = Integer.parseInt(elementValue);
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}

		else if(localName.equalsIgnoreCase("BridgeCount"))
		{
			try {
				bridgeCount = Integer.parseInt(elementValue);
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		else
		{
			// Every tag below writes into bandwidthInfo, so each expects a record to have been
			// started.
			if(localName.equalsIgnoreCase("is_QA_port"))
			{
				bandwidthInfo.setIsQAPort(elementValue);
				// isQAPort carries over to the enclosing eth close, where a value of 1 selects a
				// USB label.
				if(elementValue.equals("1"))
				{
					isQAPort = true;
				}
				else
				{
					isQAPort = false;
				}
			}
			else if(localName.equalsIgnoreCase("rx"))
			{
				bandwidthInfo.setRx(elementValue);
			}
			else if(localName.equalsIgnoreCase("tx"))
			{
				bandwidthInfo.setTx(elementValue);
			}
			else if(localName.equalsIgnoreCase("bond"+String.valueOf(bondNumber)))
			{
				if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length() > 0)
				{
					bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
				}
				else
				{
					// Bonded port indices are zero-based; shown names are one-based
					String[] bondingArray = elementValue.split(",");
					String bondingPort = "";

					// Example: value 0,1 gives LAN 1+2; an unparsable entry falls back to its
					// position, so 0,x also gives LAN 1+2.
					for(int i = 0; i < bondingArray.length; i ++)
					{
						try
						{
							bondingPort = bondingPort + String.valueOf(Integer.parseInt(bondingArray[i])+1);
							if(i+1<bondingArray.length)
							{
								bondingPort = bondingPort + "+";
							}
						}
						catch(Exception e)
						{
							DebugLog.log(e);
							bondingPort = bondingPort + String.valueOf(i+1);
							if(i+1 < bondingArray.length)
							{
								bondingPort = bondingPort + "+";
							}
						}
					}
					bandwidthInfo.getNameList().add("LAN "+bondingPort);
				}

				// Bond records are stamped and appended only here, on the bond's own closing tag.
				bandwidthInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(bandwidthInfo);
				bondNumber++;
			}
			else if(localName.equalsIgnoreCase("wlan" + String.valueOf(wlanNumber)) || localName.equalsIgnoreCase("wlan " + String.valueOf(wlanNumber)))
			{
				if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length() > 0)
				{
					bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
				}
				else
				{
					bandwidthInfo.getNameList().add("Wi-Fi "+String.valueOf(wlanNumber+1));
				}

				bandwidthInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(bandwidthInfo);
				wlanNumber++;
			}
			else if(localName.equalsIgnoreCase("tbtbr" + String.valueOf(tbtbrNumber)))
			{
				if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length() > 0)
				{
					bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
				}
				else
				{
					// With bridgeCount above 1 the labels are numbered, Thunderbolt 1, Thunderbolt
					// 2; otherwise the single bridge is just Thunderbolt.
					if (bridgeCount > 1)
					{
						bandwidthInfo.getNameList().add("Thunderbolt "+String.valueOf(tbtbrNumber+1));
					}
					else
					{
						bandwidthInfo.getNameList().add("Thunderbolt");
					}
				}

				bandwidthInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(bandwidthInfo);
				tbtbrNumber++;
			}
			else if(localName.equalsIgnoreCase("dname"))
			{
				bandwidthInfo.setDname(elementValue);
			}
			else if(localName.contains("eth")&&  inEth)
			{
				// A record lacking rx or tx is dropped without being added, though inEth still
				// resets.
				if(bandwidthInfo == null ||
						bandwidthInfo.getRx() == null ||
						bandwidthInfo.getRx().length() == 0 ||
						bandwidthInfo.getTx() == null ||
						bandwidthInfo.getTx().length() == 0)
				{
					inEth = false;
				}
				else
				{
					if(bandwidthInfo.getDname()!= null && bandwidthInfo.getDname().length() > 0)
					{
						bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
					}
					else
					{
						// Example: eth0 with is_QA_port 0, eth1 with 1 and eth2 with 0 yield LAN
						// 1, USB 1 and LAN 2, since each label kind has its own counter.
						if(isQAPort)
						{
							bandwidthInfo.getNameList().add("USB "+String.valueOf(usbNumber + 1));
							usbNumber++;
							isQAPort = false;
						}
						else
						{
							bandwidthInfo.getNameList().add("LAN "+String.valueOf(ethNumber + 1));
							ethNumber++;
						}
					}
					bandwidthInfo.setBandwidthInterval(bandwidthInterval);

					ethList.add(bandwidthInfo);
					inEth = false;
				}
			}
		}
	}

}
