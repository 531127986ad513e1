package WelveVex;

class ItemList3 extends ObjectList
{
	public SourceStream get(int index){return (SourceStream)items.get(index);}
}
